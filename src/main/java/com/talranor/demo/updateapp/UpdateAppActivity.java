package com.talranor.demo.updateapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the user that a newer version of the app is out. SplashScreen opens it for a result with
 * the verify_update reply in the extra Bundle "Update app" (key "Update app"): "display_message"
 * is the text shown ("message" when it is empty) and "is_required" ("1" or true) makes the update
 * forced. "Update" opens the store page and closes the app. An optional update also offers
 * "Later", which returns to SplashScreen, and SplashScreen goes on with the start-up. A forced
 * update has no way on: Back closes the app too. The views are built in code.
 */
public class UpdateAppActivity extends AppCompatParent {

    private boolean isRequired;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = "";
        Bundle bundle = getIntent().getBundleExtra("Update app");
        if (bundle != null && bundle.getString("Update app") != null) {
            try {
                JSONObject reply = new JSONObject(bundle.getString("Update app"));
                String required = reply.optString("is_required");
                isRequired = "1".equals(required) || "true".equalsIgnoreCase(required);
                message = reply.optString("display_message");
                if (TextUtils.isEmpty(message)) {
                    message = reply.optString("message");
                }
            } catch (JSONException e) {
                byjiLog.Error("UpdateAppActivity", e.getMessage());
            }
        }
        LocalizationData localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        CourseData courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        // Before the first app details there is no course theme yet.
        int buttonBackground = Color.DKGRAY;
        int buttonText = Color.WHITE;
        if (courseData != null && courseData.course != null && courseData.course.theme != null
                && courseData.course.theme.global_settings != null) {
            buttonBackground = parseColor(courseData.course.theme.global_settings.button_background_color, buttonBackground);
            buttonText = parseColor(courseData.course.theme.global_settings.button_text_color, buttonText);
        }
        int padding = dp(24);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(this);
        icon.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        root.addView(icon, new LinearLayout.LayoutParams(dp(72), dp(72)));

        TextView title = new TextView(this);
        title.setText(getApplicationInfo().loadLabel(getPackageManager()));
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, dp(16), 0, dp(8));
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView txt_message = new TextView(this);
        txt_message.setText(message);
        txt_message.setTextColor(Color.DKGRAY);
        txt_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txt_message.setGravity(Gravity.CENTER);
        txt_message.setPadding(0, 0, 0, padding);
        root.addView(txt_message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button btn_update = new Button(this);
        btn_update.setText(label(localizationData != null ? localizationData.update : null, "Update"));
        btn_update.setTextColor(buttonText);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(buttonBackground);
        shape.setCornerRadius(dp(4));
        btn_update.setBackground(shape);
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPlaystore();
            }
        });
        root.addView(btn_update, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (!isRequired) {
            TextView txt_later = new TextView(this);
            txt_later.setText(label(localizationData != null ? localizationData.remind_later : null, "Later"));
            txt_later.setTextColor(Color.DKGRAY);
            txt_later.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            txt_later.setGravity(Gravity.CENTER);
            txt_later.setPadding(0, dp(16), 0, dp(16));
            txt_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            root.addView(txt_later, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        // A forced update must not let the start-up go on, so Back closes the whole app.
        if (isRequired) {
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the app's store page (the web page when no store app handles market: links) and
     * closes the app.
     */
    private void gotoPlaystore() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        finishAffinity();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static String label(String localized, String fallback) {
        return localized != null && !localized.isEmpty() ? localized : fallback;
    }

    private static int parseColor(String color, int fallback) {
        if (color == null || color.isEmpty()) {
            return fallback;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
