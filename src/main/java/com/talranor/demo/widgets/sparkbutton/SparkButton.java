package com.talranor.demo.widgets.sparkbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

/**
 * An icon button (its picture comes from android:src or setImageResource) that is tinted in the
 * active colour when checked and grey when not. playAnimation plays a "spark": the icon shrinks
 * and springs back while a ring and a burst of dots spread around it. The listener hears when the
 * spark starts (with the label that goes with it, for example a "+5" points label) and when it
 * ends. The burst is drawn outside the button, so its parents must not clip it while it plays.
 */
public class SparkButton extends AppCompatImageView {

    /**
     * Told when a spark animation starts and ends.
     */
    public interface SparkAnimationEndListener {
        void sparkAnimationStarted(TextView textView);

        void sparkAnimationCompleted();
    }

    private static final int ACTIVE_COLOR = Color.rgb(239, 83, 80);
    private static final int INACTIVE_COLOR = Color.rgb(189, 189, 189);
    private static final int SPARK_COLOR_1 = Color.rgb(255, 193, 7);
    private static final int DOT_COUNT = 8;
    private static final long DURATION = 700;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SparkAnimationEndListener listener;
    private ValueAnimator animator;
    private boolean checked;
    private float sparkProgress = -1;

    public SparkButton(Context context) {
        this(context, null);
    }

    public SparkButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SparkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(ACTIVE_COLOR);
        setClickable(true);
        applyTint();
    }

    public void setSpakrAnimationEndListsner(SparkAnimationEndListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        applyTint();
    }

    public boolean isChecked() {
        return checked;
    }

    private void applyTint() {
        setColorFilter(checked ? ACTIVE_COLOR : INACTIVE_COLOR, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Plays the spark; a spark still playing is ended first. The label is handed to the
     * listener's sparkAnimationStarted.
     */
    public void playAnimation(TextView textView) {
        if (animator != null) {
            animator.end();
        }
        if (listener != null) {
            listener.sparkAnimationStarted(textView);
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sparkProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sparkProgress = -1;
                invalidate();
                if (listener != null) {
                    listener.sparkAnimationCompleted();
                }
            }
        });
        setScaleX(0.2f);
        setScaleY(0.2f);
        animate().scaleX(1f).scaleY(1f).setStartDelay(DURATION / 4).setDuration(DURATION / 2)
                .setInterpolator(new OvershootInterpolator(4f)).start();
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sparkProgress >= 0) {
            drawSpark(canvas, sparkProgress);
        }
        super.onDraw(canvas);
    }

    /**
     * First half: a ring grows from the centre and thins out; second half: dots fly outwards and
     * shrink.
     */
    private void drawSpark(Canvas canvas, float progress) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float size = Math.min(getWidth(), getHeight()) / 2f;
        if (progress < 0.5f) {
            float ring = progress / 0.5f;
            ringPaint.setStrokeWidth(size * (1 - ring) + 1);
            canvas.drawCircle(cx, cy, size * ring, ringPaint);
        }
        float dots = Math.max(0f, (progress - 0.2f) / 0.8f);
        if (dots > 0f) {
            float distance = size * (1 + dots);
            float dotRadius = size / 5 * (1 - dots);
            for (int i = 0; i < DOT_COUNT; i++) {
                double angle = 2 * Math.PI * i / DOT_COUNT;
                dotPaint.setColor(i % 2 == 0 ? ACTIVE_COLOR : SPARK_COLOR_1);
                canvas.drawCircle(cx + (float) (distance * Math.cos(angle)), cy + (float) (distance * Math.sin(angle)), dotRadius, dotPaint);
            }
        }
    }
}
