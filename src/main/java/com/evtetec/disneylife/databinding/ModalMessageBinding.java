/*
 * Abstract binding for the modal_message layout: it exposes eleven views as public final fields.
 * These cover a scroll container, a content column, a close image, a network background image, a
 * title, a message, a coupon block with code and remaining count, and two buttons. Static inflate
 * overloads without a component fill in the library's default component. They then call
 * DataBindingUtil.inflate with this layout's resource id, and the bind overloads do the same for
 * an existing view tree. A concrete subclass locates all eleven views and hands them to the
 * constructor.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonButtonView;
import com.evtetec.disneylife.extensions.HorizonTextView;
import com.evtetec.disneylife.views.controls.images.RoundedCornerNetworkImageView;

public abstract class ModalMessageBinding extends ViewDataBinding {
    /**
     * Each view field is assigned once by the constructor and annotated non-null, so every
     * argument must be a real view.
     */
    @NonNull
    public final RoundedCornerNetworkImageView background;
    @NonNull
    public final HorizonButtonView button1;
    @NonNull
    public final HorizonButtonView button2;
    @NonNull
    public final ImageView close;
    @NonNull
    public final LinearLayout content;
    /**
     * couponCode and remainingCodeCount are separate fields from couponContent, the layout that
     * holds them in the layout file; hiding the container is a caller's choice.
     */
    @NonNull
    public final HorizonTextView couponCode;
    @NonNull
    public final LinearLayout couponContent;
    @NonNull
    public final HorizonTextView displayedMessage;
    @NonNull
    public final HorizonTextView remainingCodeCount;
    @NonNull
    public final ScrollView scroll;
    @NonNull
    public final HorizonTextView title;

    /**
     * Parameters after _localFieldCount are in alphabetical order of field name; a subclass must
     * match that order exactly, because two LinearLayouts, two HorizonButtonViews and four
     * HorizonTextViews could be swapped without any compile error.
     */
    protected ModalMessageBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                  RoundedCornerNetworkImageView background, HorizonButtonView button1, HorizonButtonView button2, ImageView close,
                                  LinearLayout content, HorizonTextView couponCode, LinearLayout couponContent, HorizonTextView displayedMessage,
                                  HorizonTextView remainingCodeCount, ScrollView scroll, HorizonTextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.background = background;
        this.button1 = button1;
        this.button2 = button2;
        this.close = close;
        this.content = content;
        this.couponCode = couponCode;
        this.couponContent = couponContent;
        this.displayedMessage = displayedMessage;
        this.remainingCodeCount = remainingCodeCount;
        this.scroll = scroll;
        this.title = title;
    }

    @NonNull
    public static ModalMessageBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root, boolean attachToRoot) {
        // The default component is the library's global one and may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalMessageBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // With attachToRoot true the tree is added to root; otherwise root only lends layout
        // parameters.
        return (ModalMessageBinding)DataBindingUtil.<ModalMessageBinding>inflate(inflater, R.layout.modal_message, root, attachToRoot, (DataBindingComponent) bindingComponent);
    }
    @NonNull
    public static ModalMessageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A non-null bindingComponent that is not a DataBindingComponent fails this cast with
        // ClassCastException.
        return (ModalMessageBinding)DataBindingUtil.<ModalMessageBinding>inflate(inflater, R.layout.modal_message, null, false, (DataBindingComponent) bindingComponent);
    }
    public static ModalMessageBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ModalMessageBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The layout id is fixed here, so view is treated as the root of a modal_message tree.
        return (ModalMessageBinding)bind((DataBindingComponent) bindingComponent, view, R.layout.modal_message);
    }
}
