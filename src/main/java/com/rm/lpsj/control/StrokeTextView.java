package com.rm.lpsj.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.rm.lpsj.R;

/**
 * A TextView whose text has an outline: the text is drawn once with a stroke paint, then normally
 * on top.
 */
public class StrokeTextView extends TextView {
    private int strokeColor;
    private float strokeWidth;

    public StrokeTextView(Context context) {
        super(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        strokeColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryDark);
        strokeWidth = 2 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            // The layout draws with the view's own paint, so the outline is drawn with that paint
            // switched to a stroke; super.onDraw sets the text colour again before drawing.
            TextPaint paint = getPaint();
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + getVerticalOffset(layout));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            layout.draw(canvas);
            paint.setStyle(Paint.Style.FILL);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    /**
     * The same vertical offset TextView uses for the text when the view is taller than it.
     */
    private int getVerticalOffset(Layout layout) {
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int boxHeight = getMeasuredHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int textHeight = layout.getHeight();
        if (gravity == Gravity.TOP || textHeight >= boxHeight) {
            return 0;
        }
        if (gravity == Gravity.BOTTOM) {
            return boxHeight - textHeight;
        }
        return (boxHeight - textHeight) >> 1;
    }
}
