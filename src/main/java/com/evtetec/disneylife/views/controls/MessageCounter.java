package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetec.disneylife.R;

/**
 * Badge with the number of unread messages: the count on a filled circle, whose colours follow the
 * active or inactive state of the menu item it sits on. Its owner shows or hides it.
 */
public class MessageCounter extends RelativeLayout
{
    private TextView counterText;
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MessageCounter(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        counterText = new TextView(context);
        counterText.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(counterText, params);

        // A background makes the layout call onDraw, where the circle is drawn.
        setBackgroundColor(Color.TRANSPARENT);
        setInactiveState();
    }

    public void setMessageCounterText(int count)
    {
        counterText.setText(String.valueOf(count));
    }

    public void setActiveState()
    {
        setCounterColors(R.color.message_counter_active_text, R.color.message_counter_active_circle);
    }

    public void setInactiveState()
    {
        setCounterColors(R.color.message_counter_inactive_text, R.color.message_counter_inactive_circle);
    }

    private void setCounterColors(int textColor, int circleColor)
    {
        counterText.setTextColor(getResources().getColor(textColor));
        circlePaint.setColor(getResources().getColor(circleColor));
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        super.onDraw(canvas);
    }
}
