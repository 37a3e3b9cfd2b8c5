package com.talranor.demo.imageslider;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.SplashSlider;
import com.talranor.demo.models.Theme;
import com.talranor.demo.notifypermission.NotificationPermission;
import com.talranor.demo.viewpagerindigator.CirclePageIndicator;

/**
 * The app sliders shown once, before the first use: the pages of courseData.splash_slider
 * (images when splash_slider_type is "image", otherwise texts), with a page indicator and a skip
 * link. Tapping an image moves to the next page; on the last page a button slides in. Skip, the
 * button or a tap on the last image continue where the callers would have gone without the
 * sliders: a signed-in user to the notification-permission screen until it has been passed (it
 * sets "appear_first"), then to MainActivity; a signed-out user to InitActivity. The views are
 * built in code; each page is a SliderFragment.
 */
public class ImageSliderActivity extends AppCompatParent implements SliderAdapter.OnItemClickListner, ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    private SliderAdapter mAdapter;
    private TextView txt_skip;
    private CirclePageIndicator indicator;
    private Button btn_continue;
    private CourseData courseData;
    private LocalizationData localizationData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);

        String type = "text";
        String[] slides = null;
        SplashSlider splashSlider = courseData != null ? courseData.splash_slider : null;
        if (splashSlider != null) {
            // The type names the array to show; the other one is used when that array is empty.
            boolean isImage = "image".equalsIgnoreCase(splashSlider.splash_slider_type);
            String[] preferred = isImage ? splashSlider.splash_images : splashSlider.splash_text;
            String[] other = isImage ? splashSlider.splash_text : splashSlider.splash_images;
            if (preferred != null && preferred.length != 0) {
                slides = preferred;
                type = isImage ? "image" : "text";
            } else if (other != null && other.length != 0) {
                slides = other;
                type = isImage ? "text" : "image";
            }
        }
        // Nothing to show: go straight on.
        if (slides == null) {
            continueToApp();
            return;
        }

        initViews();
        mAdapter = new SliderAdapter(getSupportFragmentManager(), slides, type, true, this);
        mPager.setAdapter(mAdapter);
        indicator.setViewPager(mPager);
        onPageSelected(0);
    }

    private void initViews() {
        Theme.App_sliders colors = null;
        if (courseData.course != null && courseData.course.theme != null && courseData.course.theme.screens != null) {
            colors = courseData.course.theme.screens.app_sliders;
        }
        int bodyBackground = parseColor(colors != null ? colors.body_background_color : null, Color.WHITE);
        int buttonBackground = parseColor(colors != null ? colors.button_background_color : null, Color.DKGRAY);
        int buttonText = parseColor(colors != null ? colors.button_text_color : null, Color.WHITE);
        int padding = dp(16);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(bodyBackground);

        mPager = new ViewPager(this);
        // FragmentStatePagerAdapter adds its pages to the container by id; a fixed id lets them be
        // restored after a configuration change.
        mPager.setId(R.id.pager);
        mPager.addOnPageChangeListener(this);
        root.addView(mPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout bottomBar = new RelativeLayout(this);
        bottomBar.setPadding(padding, padding, padding, padding);
        // A dark strip keeps the white dot of the current page and the skip link readable on any
        // slide.
        bottomBar.setBackgroundColor(0x55000000);
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.gravity = Gravity.BOTTOM;
        root.addView(bottomBar, barParams);

        txt_skip = new TextView(this);
        txt_skip.setText(label(localizationData != null ? localizationData.skip : null, "Skip"));
        txt_skip.setTextColor(Color.WHITE);
        txt_skip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txt_skip.setPadding(0, dp(8), dp(8), dp(8));
        txt_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueToApp();
            }
        });
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        skipParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomBar.addView(txt_skip, skipParams);

        indicator = new CirclePageIndicator(this);
        indicator.setPageColor(Color.LTGRAY);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bottomBar.addView(indicator, indicatorParams);

        btn_continue = new Button(this);
        btn_continue.setText(label(localizationData != null ? localizationData.go_to_app : null, "Continue"));
        btn_continue.setAllCaps(false);
        btn_continue.setTextColor(buttonText);
        GradientDrawable buttonShape = new GradientDrawable();
        buttonShape.setColor(buttonBackground);
        buttonShape.setCornerRadius(dp(4));
        btn_continue.setBackground(buttonShape);
        btn_continue.setPadding(padding, 0, padding, 0);
        btn_continue.setVisibility(View.INVISIBLE);
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueToApp();
            }
        });
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomBar.addView(btn_continue, buttonParams);

        setContentView(root);
    }

    @Override
    public void OnItemClick(int position) {
        // A tap on an image page turns to the next page; on the last page it continues.
        if (position < mAdapter.getCount() - 1) {
            mPager.setCurrentItem(position + 1, true);
        } else {
            continueToApp();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        boolean isLast = position == mAdapter.getCount() - 1;
        if (isLast && btn_continue.getVisibility() != View.VISIBLE) {
            btn_continue.setVisibility(View.VISIBLE);
            txt_skip.setVisibility(View.INVISIBLE);
            // The button rises from below its place.
            TranslateAnim slideIn = new TranslateAnim(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 2, Animation.RELATIVE_TO_SELF, 0);
            slideIn.setDuration(300);
            btn_continue.startAnimation(slideIn);
        } else if (!isLast) {
            btn_continue.clearAnimation();
            btn_continue.setVisibility(View.INVISIBLE);
            txt_skip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Opens the screen the callers open when the sliders are not shown, and closes this one.
     */
    private void continueToApp() {
        Intent intent;
        if (session.getIsUserLogin()) {
            if (!session.getPushNotificationScreen() && !session.getisClickedNotNow()) {
                intent = new Intent(ImageSliderActivity.this, NotificationPermission.class);
            } else {
                intent = new Intent(ImageSliderActivity.this, MainActivity.class);
            }
        } else {
            intent = new Intent(ImageSliderActivity.this, InitActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        finish();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static String label(String localized, String fallback) {
        return localized != null && !localized.isEmpty() ? localized : fallback;
    }

    /**
     * Theme colours come from the server; a missing or malformed one gives the fallback.
     */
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
