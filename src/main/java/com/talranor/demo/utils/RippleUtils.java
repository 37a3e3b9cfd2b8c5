/*
 * Builds a background drawable for a tappable surface of one color. Below Lollipop it returns a
 * StateListDrawable: a shifted color when pressed, a larger shift when focused, and the plain
 * color otherwise. From Lollipop on it returns a RippleDrawable whose ripple uses the shifted
 * color over the plain color, masked to a rounded rectangle. Every shift goes through
 * lightenOrDarken, which lightens by the fraction unless a channel would reach 255, and darkens
 * otherwise.
 */
package com.talranor.demo.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import java.util.Arrays;

public class RippleUtils {
    @NonNull
    public static Drawable getSelectableDrawableFor(
            @ColorInt int color
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(
                    new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(
                            lightenOrDarken(color, 0.2d)
                    )
            );

            // Focus gets twice the shift of pressed, 0.4 against 0.2.
            stateListDrawable.addState(
                    new int[]{android.R.attr.state_focused},
                    new ColorDrawable(lightenOrDarken(color, 0.4d)
                    )
            );

            // The empty state set matches every state, and StateListDrawable uses the first match,
            // so this default must stay last.
            stateListDrawable.addState(
                    new int[]{},
                    new ColorDrawable(
                            color
                    )
            );

            return stateListDrawable;
        } else {
            return new RippleDrawable(
                    ColorStateList.valueOf(lightenOrDarken(color, 0.2d)),
                    new ColorDrawable(color),
                    getRippleColor(color)
            );
        }
    }

    @NonNull
    private static Drawable getRippleColor(int color) {
        // RoundRectShape takes eight radii, an x and y pair per corner; 3 rounds every corner by
        // three pixels.
        final float[] radius = new float[8];
        Arrays.fill(radius, 3);

        final RoundRectShape roundRectShape = new RoundRectShape(radius, null, null);

        final ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);

        // This shape is passed as the ripple mask, so the ripple is clipped to the rounded
        // rectangle.
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    private static int lightenOrDarken(final int color, final double colorFraction) {
        // Example: 0xFF6495ED, channels (100, 149, 237), with 0.2 cannot be lightened since 237 ×
        // 1.2 = 284.4, so it darkens to (80, 119, 189) and keeps its alpha.
        return canLighten(color, colorFraction) ? lighten(color, colorFraction) : darken(color, colorFraction);
    }

    private static int lighten(final int color, final double colorFraction) {
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);

        final int red1 = lightenColor(red, colorFraction);
        final int green1 = lightenColor(green, colorFraction);
        final int blue1 = lightenColor(blue, colorFraction);
        return Color.argb(Color.alpha(color), red1, green1, blue1);
    }

    private static int darken(final int color, final double colorFraction) {
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);

        final int red1 = darkenColor(red, colorFraction);
        final int green1 = darkenColor(green, colorFraction);
        final int blue1 = darkenColor(blue, colorFraction);
        return Color.argb(Color.alpha(color), red1, green1, blue1);
    }

    private static boolean canLighten(final int color, final double fraction) {
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);

        return canLightenComponent(red, fraction) &&
                canLightenComponent(green, fraction) &&
                canLightenComponent(blue, fraction);
    }

    private static boolean canLightenComponent(final int colorComponent, final double fraction) {

        // For a component from 0 to 255, Color.red and Color.green both extract 0 and Color.blue
        // returns the value itself, so the test reduces to component × (1 + fraction) < 255: 200
        // with 0.2 gives 240 and passes, 220 gives 264 and fails.
        final int red = Color.red(colorComponent);
        final int green = Color.green(colorComponent);
        final int blue = Color.blue(colorComponent);

        return red + red * fraction < 255 && green + green * fraction < 255 && blue + blue * fraction < 255;
    }

    private static int darkenColor(final int color, final double fraction) {
        // The int cast truncates, e.g. 149 − 29.8 = 119.2 becomes 119.
        return (int) Math.max(color - color * fraction, 0);
    }

    private static int lightenColor(final int color, final double fraction) {
        // The cap keeps the channel within the 0–255 range Color.argb expects.
        return (int) Math.min(color + color * fraction, 255);
    }
}
