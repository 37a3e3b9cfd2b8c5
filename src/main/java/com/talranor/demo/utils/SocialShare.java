/*
 * Builds a share popup from the socialshare layout and keeps the view, its icons and the window in
 * static fields so closePopupwindow can dismiss it from anywhere. getPopupWindow inflates a fresh
 * view and window on each call, replacing the stored ones. Tapping the fbshare icon shows a toast
 * and closes the window. checkisopen is set back to true whenever a showing window is closed.
 */
package com.talranor.demo.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.talranor.demo.R;
import com.talranor.demo.widgets.ByjiFontIcons;

public class SocialShare {

    private static LayoutInflater layoutInflater;
    public static View popupView;
    public static Boolean checkisopen = true;
    public static PopupWindow popupWindow;
    private static ByjiFontIcons fbshare, twittershare, googleshare, instagramshare;

    public static View getView(final Context ctx) {
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.socialshare, null);
        fbshare = (ByjiFontIcons) popupView.findViewById(R.id.fbshare);
        twittershare = (ByjiFontIcons) popupView.findViewById(R.id.twittershare);
        googleshare = (ByjiFontIcons) popupView.findViewById(R.id.googleshare);
        instagramshare = (ByjiFontIcons) popupView.findViewById(R.id.instagramshare);

        fbshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ctx, "FB Shared", Toast.LENGTH_SHORT).show();

                closePopupwindow();
            }
        });
        return popupView;
    }


    public static void closePopupwindow(){
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            checkisopen = true;
        }
    }

    public static PopupWindow getPopupWindow(Context ctx) {
        // Full width and content height. A window from an earlier call that is still showing can
        // no longer be reached by closePopupwindow.
        popupWindow = new PopupWindow(getView(ctx), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return popupWindow;
    }


}
