package com.torvavel.horoscope.zodiacsigns.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.torvavel.horoscope.zodiacsigns.BaseActivity;

/**
 * A wheel image divided into divCount equal divisions; the selected division stands at the top. A
 * drag turns the image with the finger (the parent's pager stops scrolling meanwhile); on release
 * the wheel settles on the nearest division and reports its index to the listener.
 */
public class WheelMenu extends ImageView {

    public interface WheelChangeListener {
        void onSelectionChange(int selectedPosition);
    }

    private BaseActivity parent;
    private WheelChangeListener wheelChangeListener;
    private int divCount = 1;
    /** Clockwise turn of the image in degrees; division i stands at the top when it is -i * 360 / divCount. */
    private float rotation = 0;
    private float lastTouchAngle;

    public WheelMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParent(BaseActivity parent) {
        this.parent = parent;
    }

    public void setDivCount(int divCount) {
        this.divCount = divCount;
    }

    public void setWheelImage(int resId) {
        setImageResource(resId);
    }

    public void setWheelChangeListener(WheelChangeListener listener) {
        wheelChangeListener = listener;
    }

    public void setSelectedPosition(int position) {
        rotation = -position * 360f / divCount;
        invalidate();
    }

    private float touchAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchAngle = touchAngle(event);
                if (parent != null) parent.mViewPager.disableScroll(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float angle = touchAngle(event);
                // The step is folded into -180..180 so crossing the atan2 seam doesn't jump.
                float step = angle - lastTouchAngle;
                rotation += step - 360 * Math.round(step / 360);
                lastTouchAngle = angle;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float divAngle = 360f / divCount;
                int index = ((-Math.round(rotation / divAngle)) % divCount + divCount) % divCount;
                setSelectedPosition(index);
                if (wheelChangeListener != null) wheelChangeListener.onSelectionChange(index);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotation, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
