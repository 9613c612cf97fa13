/*
 * Wraps a MaskedEditText in a labelled form field inflated from control_input, with a secondary
 * label, a border, an error state and an optional show/hide toggle. The constructor reads the
 * Input styleable attributes for length limit, labels, hint, input type, mask and toggle, passing
 * strings through MessageHelper.getLocalizedString. Error and border methods switch which of the
 * normal border, error border, error icon and error text are visible, and callers reach the text
 * through getText, setText and getEditText.
 */
package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.utils.StringUtils;

public class Input extends LinearLayout {

    private TextView label;
    private TextView secondaryLabel;
    private MaskedEditText input;
    private ImageView inputBorder;
    private ImageView errorBorder;
    private TextView errorText;
    private View errorIcon;
    private TextView hideToggleText;
    private boolean hideInput;
    private boolean includeHide;

    public Input(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_input, this, true);

        label = (TextView) findViewById(R.id.label);
        secondaryLabel = (TextView) findViewById(R.id.secondaryLabel);
        // The edit field is found by tag rather than by id.
        input = (MaskedEditText) findViewWithTag("maskedEditText");
        inputBorder = (ImageView) findViewById(R.id.inputBorder);
        errorBorder = (ImageView) findViewById(R.id.errorBorder);
        errorText = (TextView) findViewById(R.id.errorText);
        errorIcon = findViewById(R.id.errorIcon);
        hideToggleText = (TextView) findViewById(R.id.hideToggleText);

        // Attribute indices within R.styleable.Input
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Input, 0, 0);

        // Only a positive length at index 1 installs a LengthFilter; setFilters replaces any
        // filters the field already had, while 0 or a missing value leaves them as they are.
        if (a.hasValue(1) ) {
            int maxLength = a.getInteger(1, 0);
            if (maxLength > 0) {
                InputFilter[] inputFilter = new InputFilter[] {new InputFilter.LengthFilter(maxLength)};
                input.setFilters(inputFilter);
            }
        }

        setLabel(MessageHelper.getLocalizedString(a.getString(5)));
        setSecondaryLabel(MessageHelper.getLocalizedString(a.getString(6)));

        if ( a.hasValue(0))
            setInputHint(MessageHelper.getLocalizedString(a.getString(0)));

        // Without a value at index 2 the field falls back to plain text input.
        setInputType(a.getInt(2, InputType.TYPE_CLASS_TEXT));
        
        if (a.hasValue(4))
            input.setMask(MessageHelper.getLocalizedString(a.getString(4)));

        includeHide = a.getBoolean(3, false);

        // All attributes are read before recycling, since the TypedArray must not be used
        // afterwards.
        a.recycle();

        if (includeHide) {
            hideToggleText.setVisibility(View.VISIBLE);
            // The toggle starts with the text visible, so its caption offers to hide it.
            hideInput = false;

            final String inputHideText = MessageHelper.getLocalizedString("input_hide");

            // Captions are replaced only when a localized string exists; otherwise the text from
            // the layout stays.
            if (!inputHideText.isEmpty()) {
                hideToggleText.setText(inputHideText);
            }

            hideToggleText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideInput = !hideInput;

                    if (hideInput) {
                        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        String inputShowText = MessageHelper.getLocalizedString("input_show");

                        if (!inputShowText.isEmpty()) {
                            hideToggleText.setText(inputShowText);
                        }

                        // Puts the cursor back at the end of the text after the transformation
                        // changes.
                        input.setSelection(input.length());
                    } else {
                        input.setTransformationMethod(null);

                        if (!inputHideText.isEmpty()) {
                            hideToggleText.setText(inputHideText);
                        }

                        input.setSelection(input.length());
                    }
                }
            });
        }
    }

    public void setInputType(int inputType) {
        input.setInputType(inputType);
    }

    public void setInputHint(String hint) {
        input.setHint(hint);
    }

    public void setLabel(String label) {
        this.label.setText(label);

        // GONE removes the label from layout, so an empty label takes no space.
        if (!StringUtils.isEmpty(label)) {
            this.label.setVisibility(View.VISIBLE);
        } else {
            this.label.setVisibility(View.GONE);
        }
    }

    public void setSecondaryLabel(String secondaryLabel) {
        this.secondaryLabel.setText(secondaryLabel);

        if (!StringUtils.isEmpty(secondaryLabel)) {
            this.secondaryLabel.setVisibility(View.VISIBLE);
        } else {
            this.secondaryLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses setErrorText, and also shows the normal border again even if clearBorderColor had
     * hidden it.
     */
    public void clearError() {
        inputBorder.setVisibility(View.VISIBLE);
        errorBorder.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        errorIcon.setVisibility(View.GONE);
    }

    public void setBorderColor(int color) {
        // Builds a fresh drawable from the border resource's constant state and tints it with
        // SRC_IN, which paints the given color wherever the border image is drawn, keeping its
        // shape.
        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.input_border).getConstantState().newDrawable();
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        inputBorder.setImageDrawable(d);
    }

    public void clearBorderColor() {
        inputBorder.setVisibility(View.GONE);
    }

    public void setInputFocus() {
        input.requestFocus();
    }

    public void setDarkTheme() {
        int color = getResources().getColor(R.color.input_text);

        label.setTextColor(color);
        secondaryLabel.setTextColor(color);
        input.setTextColor(color);
        input.setHintTextColor(color);

        // setGrayBorder swaps the border image only; it does not change whether the border is
        // visible.
        setGrayBorder();
    }

    public void setGrayBorder() {
        inputBorder.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.input_border_grey));
    }

    /**
     * The normal border is hidden so only the error border shows around the field.
     */
    public void setErrorText(String errorText) {
        inputBorder.setVisibility(View.GONE);
        errorIcon.setVisibility(View.VISIBLE);
        errorBorder.setVisibility(View.VISIBLE);
        this.errorText.setVisibility(View.VISIBLE);
        this.errorText.setText(errorText);
    }

    public String getText() {
        return input.getText().toString();
    }

    public MaskedEditText getEditText() {
        return input;
    }

    public void setText(String text) {
        input.setText(text);
    }
}
