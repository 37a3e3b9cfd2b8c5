/*
 * Builds the screen where a user picks how to sign in. onCreateView inflates the layout, locks the
 * activity to portrait and binds the views; onActivityCreated reports any notification id from the
 * arguments, wires the click listener and calls init. init reads course and localization JSON from
 * the session, which decides which login options show and how they are colored, labeled and
 * animated. Taps hand control back to InitActivity, either swapping in the email login or register
 * fragment or starting Facebook or Google sign-in. The handler and runnable fields are shared
 * between the author animation listener, which schedules the title reveal, and onPause, which
 * cancels it.
 */
package com.talranor.demo.login;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.talranor.demo.R;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.register.RegisterFragment;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.image.ViewGroupTarget;
import com.talranor.demo.widgets.GmTextView;
import com.facebook.FacebookSdk;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fragment for Social Login
 */
public class SocialLoginFragment extends FragmentParent implements OnClickListener, OnBackPressedListener {

    private static final String TAG = "SocialLoginFragment";
    private LinearLayout socialloginBaseLayout;

    private GmTextView txt_title;
    private GmTextView txt_author;
    private GmTextView btn_create_new_account;
    private GmTextView btn_sign_in_email;
    private ImageView facebookLayout;
    private ImageView googleLayout;
    private GmTextView txt_terms;
    private LocalizationData localizationData;
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper; used only to
     * delay the title reveal.
     */
    private Handler handler = new Handler();
    /**
     * Stays null until the author animation starts; each start replaces it with a new Runnable.
     */
    private Runnable runnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sociallogin, container, false);
        // The screen is locked to portrait on every view creation, before any view is bound.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        socialloginBaseLayout = (LinearLayout) view.findViewById(R.id.socialloginBaseLayout);
        txt_title = (GmTextView) view.findViewById(R.id.txt_title);
        // The title starts hidden and is made visible 250 ms after the author animation starts.
        txt_title.setVisibility(View.GONE);
        txt_author = (GmTextView) view.findViewById(R.id.txt_author);
        txt_terms = (GmTextView) view.findViewById(R.id.txt_terms);

        btn_sign_in_email = (GmTextView) view.findViewById(R.id.btn_sign_in_email);
        btn_create_new_account = (GmTextView) view.findViewById(R.id.btn_create_new_account);

        facebookLayout = (ImageView) view.findViewById(R.id.facebookLayout);
        googleLayout = (ImageView) view.findViewById(R.id.googleLayout);

        return view;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are optional; tracking runs only when they carry a notification_id key.
        Bundle usernotification_id = getArguments();
        if (usernotification_id != null && usernotification_id.containsKey("notification_id")) {
            NotificationDetails notificationDetails = new NotificationDetails();
            String notificaion_id = usernotification_id.getString("notification_id");
            notificationDetails.notificationTracking(getActivity(), notificaion_id);

        }

        // Listeners are attached here rather than in onCreateView. The views are already bound by
        // then, and onClick tells the buttons apart by view id.
        btn_sign_in_email.setOnClickListener(this);
        btn_create_new_account.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        googleLayout.setOnClickListener(this);

        // init depends on every view field assigned in onCreateView.
        init();
    }

    @SuppressWarnings("ConstantConditions")
    private void init() {
        // The bundled background is set first, so it stays when the remote URL is empty, invalid
        // or ends in /null, and shows while Glide is still loading.
        socialloginBaseLayout.setBackgroundResource(R.drawable.user_background);
        String mcourseData = session.getCourseData();
        // Both objects come from JSON held in the session. init reads app_settings, course,
        // course_intro and theme without null checks, so the stored JSON is expected to contain
        // them.
        final CourseData courseData = getGson().fromJson(mcourseData, CourseData.class);
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);

        // Each login flag works the same way: exactly "0" hides the option, any other non-empty
        // value shows it, and null or empty leaves the layout's own visibility.
        if (courseData.app_settings.facebook_login != null && !courseData.app_settings.facebook_login.isEmpty()) {

            if (courseData.app_settings.facebook_login.equals("0")) {
                facebookLayout.setVisibility(View.GONE);
            } else
                facebookLayout.setVisibility(View.VISIBLE);
        }

        if (courseData.app_settings.google_login != null && !courseData.app_settings.google_login.isEmpty()) {

            if (courseData.app_settings.google_login.equals("0")) {
                googleLayout.setVisibility(View.GONE);
            } else
                googleLayout.setVisibility(View.VISIBLE);
        }
        if (courseData.course.course_intro.app_auth_background == null || courseData.course.course_intro.app_auth_background.isEmpty())
            socialloginBaseLayout.setBackgroundResource(R.drawable.user_background);
        try {
            // An empty or non-URL string makes new URL throw MalformedURLException, which is
            // caught below and keeps the bundled background.
            URL url = new URL(courseData.course.course_intro.app_auth_background);
            Log.d(TAG, "init: File Name" + url.getFile());
            if (!url.getFile().equalsIgnoreCase("/null")) {
                if (courseData.course.course_intro.app_auth_background != null && !courseData.course.course_intro.app_auth_background.isEmpty()) {
                    // Glide loads the image asynchronously and tied to this fragment's lifecycle.
                    // The custom target applies the result as the layout background rather than
                    // into an ImageView.
                    Glide.with(this)
                            .load(courseData.course.course_intro.app_auth_background)
                            .into(new ViewGroupTarget<GlideDrawable>(socialloginBaseLayout) {
                                @Override
                                protected void setResource(GlideDrawable resource) {
                                    // View.setBackground needs API 16, which is why
                                    // onActivityCreated is marked with RequiresApi for JELLY_BEAN.
                                    socialloginBaseLayout.setBackground(resource);
                                }
                            });
                }
            } else {
                socialloginBaseLayout.setBackgroundResource(R.drawable.user_background);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e(TAG, "init: " + e.getMessage());
        }

        // Color.parseColor throws IllegalArgumentException on an unparsable string. These colors
        // are later replaced by body_link_color, so the link color is what finally shows.
        btn_create_new_account.setTextColor(Color.parseColor(courseData.course.theme.screens.auth.body_text_color));
        btn_sign_in_email.setTextColor(Color.parseColor(courseData.course.theme.screens.auth.body_text_color));
        // Dims the terms text to 70 percent opacity.
        txt_terms.setAlpha((float)0.7);
        Utils.applyImageBackground(courseData.course.theme.screens.auth.facebook_button, getActivity(), facebookLayout, 0, 0);
        Utils.applyImageBackground(courseData.course.theme.screens.auth.google_button, getActivity(), googleLayout, 0, 0);

        // Terms are hidden only when both social flags are exactly "0". Facebook "0" with Google
        // "1" or null keeps them visible, and both null or empty also keeps them visible.
        if ((courseData.app_settings.facebook_login != null && !courseData.app_settings.facebook_login.isEmpty()) || (courseData.app_settings.google_login != null && !courseData.app_settings.google_login.isEmpty())) {
            if ("0".equals(courseData.app_settings.facebook_login) && "0".equals(courseData.app_settings.google_login)) {
                txt_terms.setVisibility(View.GONE);
            } else {
                txt_terms.setVisibility(View.VISIBLE);
            }
        } else {
            txt_terms.setVisibility(View.VISIBLE);
        }

        // One email flag drives both email buttons together; null or empty leaves their layout
        // visibility.
        if (courseData.app_settings.email_login != null && !courseData.app_settings.email_login.isEmpty()) {
            if (courseData.app_settings.email_login.equals("0")) {
                btn_create_new_account.setVisibility(View.GONE);
                btn_sign_in_email.setVisibility(View.GONE);
            } else {
                btn_create_new_account.setVisibility(View.VISIBLE);
                btn_sign_in_email.setVisibility(View.VISIBLE);
            }
        }

        if (courseData.app_settings.facebook_login != null && !courseData.app_settings.facebook_login.isEmpty()) {

            if (courseData.app_settings.facebook_login.equals("0")) {
                facebookLayout.setVisibility(View.GONE);
            } else
                facebookLayout.setVisibility(View.VISIBLE);
        }

        if (courseData.app_settings.google_login != null && !courseData.app_settings.google_login.isEmpty()) {

            if (courseData.app_settings.google_login.equals("0")) {
                googleLayout.setVisibility(View.GONE);
            } else
                googleLayout.setVisibility(View.VISIBLE);
        }

        if ((courseData.app_settings.facebook_login != null && !courseData.app_settings.facebook_login.isEmpty()) || (courseData.app_settings.google_login != null && !courseData.app_settings.google_login.isEmpty())) {
            if ("0".equals(courseData.app_settings.facebook_login) && "0".equals(courseData.app_settings.google_login)) {
                txt_terms.setVisibility(View.GONE);
            } else {
                txt_terms.setVisibility(View.VISIBLE);
            }
        } else {
            txt_terms.setVisibility(View.VISIBLE);
        }

        if (courseData.app_settings.email_login != null && !courseData.app_settings.email_login.isEmpty()) {
            if (courseData.app_settings.email_login.equals("0")) {
                btn_create_new_account.setVisibility(View.GONE);
                btn_sign_in_email.setVisibility(View.GONE);
            } else {
                btn_create_new_account.setVisibility(View.VISIBLE);
                btn_sign_in_email.setVisibility(View.VISIBLE);
            }
        }
        // The trimmed title is set while the view is still GONE, so it is ready when the delayed
        // reveal runs.
        txt_title.setText(courseData.course.course_intro.title.trim());
        txt_title.setTextColor(Color.parseColor(courseData.course.theme.screens.auth.header_text_color));
        txt_author.setTextColor(Color.parseColor(courseData.course.theme.screens.auth.header_text_color));
        // These calls run after the body_text_color calls, so the link color is the one the email
        // buttons keep.
        btn_sign_in_email.setTextColor(Color.parseColor(courseData.course.theme.screens.auth.body_link_color));
        btn_create_new_account.setTextColor(Color.parseColor(courseData.course.theme.screens.auth.body_link_color));

        // The author line is written only when a localized "by" word exists, as that word, a
        // space, then the course author; otherwise the layout text stays.
        if (localizationData.by != null && !localizationData.by.isEmpty()) {
            txt_author.setText(localizationData.by + " " + courseData.course.course_intro.author);
        }

        Utils.applyImageBackground(courseData.course.theme.screens.auth.facebook_button, getActivity(), facebookLayout, 0, R.color.AppColor);
        Utils.applyImageBackground(courseData.course.theme.screens.auth.google_button, getActivity(), googleLayout, 0, R.color.AppColor);

        // Localized labels replace the layout's button text only when they are non-null and
        // non-empty.
        if (localizationData.create_new_account != null && !localizationData.create_new_account.isEmpty()) {
            btn_create_new_account.setText(localizationData.create_new_account);
        }

        if (localizationData.signin_with_email != null && !localizationData.signin_with_email.isEmpty()) {
            btn_sign_in_email.setText(localizationData.signin_with_email);
        }
        // Without LinkMovementMethod, the clickable spans built for the terms text would not react
        // to taps.
        txt_terms.setMovementMethod(LinkMovementMethod.getInstance());
        // Java string concatenation turns any null piece into the text "null", for example "null
        // terms & privacy".
        String msgrecd = localizationData.by_signing_in_short + " " + localizationData.terms + " & " + localizationData.privacy;

        // The host activity is cast to InitActivity here and in onClick, so this fragment only
        // works inside it; that activity builds the clickable terms and privacy spans.
        txt_terms.setText(((InitActivity) getActivity()).getTermsPrivacySpannable(getActivity(), msgrecd), TextView.BufferType.SPANNABLE);
        txt_terms.setSelected(true);

        // Animations are loaded with the application context from the Facebook SDK rather than the
        // activity.
        Animation anima = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.together);
        txt_author.setAnimation(anima);

        // The listener is attached right after setAnimation, before the view is next drawn. That
        // is when a loaded animation actually starts, so onAnimationStart is still received.
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The reveal gives the title its own copy of the same animation, so title and
                // author play alike but staggered.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        txt_title.setVisibility(View.VISIBLE);
                        Animation anima = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.together);
                        txt_title.setAnimation(anima);
                    }
                };
                // A 250 ms delay makes the title follow the author instead of appearing at the
                // same moment.
                handler.postDelayed(runnable, 250);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Terms fade in while the two email buttons slide in from opposite sides.
        Animation animSociallogin = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.fade_in);
        txt_terms.setAnimation(animSociallogin);
        Animation animEmail = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.left_to_right);
        btn_sign_in_email.setAnimation(animEmail);
        Animation animCreateAccount = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.right_to_left);
        btn_create_new_account.setAnimation(animCreateAccount);

        // Each social button gets its own grow-in animation, even if the flags above set it to
        // GONE.
        playTogether(facebookLayout);
        playTogether(googleLayout);
    }

    /**
     * Scales both axes from 60 percent to full size over 500 ms in parallel. It starts at once, so
     * the view is briefly drawn at 0.6 scale when the screen appears.
     */
    private void playTogether(View view) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(view, "scaleX", 0.6f, 1f);
        bounceAnimX.setDuration(500);

        ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(view, "scaleY", 0.6f, 1f);
        bounceAnimY.setDuration(500);

        animatorSet.playTogether(bounceAnimX, bounceAnimY);
        animatorSet.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes a pending title reveal so it cannot run after the fragment pauses; only the most
        // recently posted runnable is referenced.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Email sign-in and registration swap in a new fragment through InitActivity under the
            // tags login and register. The Facebook and Google buttons leave the whole sign-in
            // flow to the activity.
            case R.id.btn_sign_in_email:
                ((InitActivity) getActivity()).setFragment(new LoginFragment(), "login", null, true);
                break;
            case R.id.btn_create_new_account:
                ((InitActivity) getActivity()).setFragment(new RegisterFragment(), "register", null, true);
                break;

            case R.id.facebookLayout:
                ((InitActivity) getActivity()).facebookLogin();

                break;

            case R.id.googleLayout:
                ((InitActivity) getActivity()).GplusLogin();

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the host activity rather than returning to an earlier fragment.
        getActivity().finish();
    }
}
