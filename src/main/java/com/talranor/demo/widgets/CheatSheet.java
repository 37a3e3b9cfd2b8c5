package com.talranor.demo.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Shows a short label ("cheat sheet") for a view when the user long-presses it, as a toast just
 * below the view (or above it when the view is in the lower part of the screen).
 */
public class CheatSheet {

    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

    private CheatSheet() {
    }

    /**
     * Sets a long-press listener on the view that shows the text; an empty text shows nothing.
     */
    public static void setup(View view, final CharSequence text) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return showCheatSheet(v, text);
            }
        });
    }

    private static boolean showCheatSheet(View view, CharSequence text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        Context context = view.getContext();
        int[] screenPos = new int[2];
        Rect displayFrame = new Rect();
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int viewCenterX = screenPos[0] + viewWidth / 2;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS * context.getResources().getDisplayMetrics().density);

        Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        boolean showBelow = screenPos[1] < estimatedToastHeight;
        if (showBelow || screenPos[1] + viewHeight < displayFrame.height() / 2) {
            // Below the view, centred on it.
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top + viewHeight);
        } else {
            // Above the view, centred on it.
            cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2, displayFrame.bottom - screenPos[1]);
        }
        cheatSheet.show();
        return true;
    }
}
