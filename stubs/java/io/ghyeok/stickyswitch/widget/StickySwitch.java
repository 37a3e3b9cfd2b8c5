/*
 * Stand-in for StickySwitch (io.ghyeok.stickyswitch:stickyswitch 0.0.16, not served): a two-way
 * switch drawn as a rounded track in the switch colour with a white knob on the selected side
 * (LEFT or RIGHT). A tap (click) moves the knob and calls the OnSelectedChangeListener with the
 * new direction and its text ("" by default); setDirection() from code moves it without calling
 * the listener (the app sets the switches from server data and puts them back that way). Only
 * the members the app calls.
 */
package io.ghyeok.stickyswitch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A switch with a knob that sticks to the left or the right.
 */
public class StickySwitch extends View {

    /**
     * The side the knob is on.
     */
    public enum Direction {
        LEFT, RIGHT
    }

    /**
     * Listener of changes made by the user.
     */
    public interface OnSelectedChangeListener {

        void onSelectedChange(Direction direction, String text);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Direction direction = Direction.LEFT;
    private int switchColor = 0xFF2371FA;
    private String leftText = "";
    private String rightText = "";
    private OnSelectedChangeListener onSelectedChangeListener;

    public StickySwitch(Context context) {
        this(context, null);
    }

    public StickySwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickySwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    private void toggle() {
        direction = direction == Direction.LEFT ? Direction.RIGHT : Direction.LEFT;
        invalidate();
        if (onSelectedChangeListener != null) {
            onSelectedChangeListener.onSelectedChange(direction, direction == Direction.LEFT ? leftText : rightText);
        }
    }

    /**
     * Moves the knob to a side; the listener is not called.
     */
    public void setDirection(Direction direction) {
        this.direction = direction;
        invalidate();
    }

    public Direction getDirection() {
        return direction;
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.onSelectedChangeListener = listener;
    }

    /**
     * Sets the colour of the track.
     */
    public void setSwitchColor(int switchColor) {
        this.switchColor = switchColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(64 * density), widthMeasureSpec),
                resolveSize(Math.round(32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2f;
        paint.setColor(switchColor);
        paint.setAlpha(direction == Direction.RIGHT ? 255 : 110);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float knobX = direction == Direction.RIGHT ? width - radius : radius;
        canvas.drawCircle(knobX, radius, radius * 0.8f, paint);
    }
}
