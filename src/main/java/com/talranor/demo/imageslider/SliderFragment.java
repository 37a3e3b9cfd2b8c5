/*
 * Shows one page of an image slider: onCreateView inflates the page and binds its views, then
 * onActivityCreated reads the page's arguments and the course data JSON from the session and picks
 * what to show. A non-empty "image" argument shows a picture, loaded one of three ways depending
 * on "temptest" and "is_app_sliders"; otherwise a non-empty "text" argument shows themed text.
 * Image clicks report the "position" argument, parsed as an int, to the OnItemClickListner, which
 * comes from the constructor or else from the parent fragment or activity.
 */
package com.talranor.demo.imageslider;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talranor.demo.R;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.ByjiFontIcons;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.RippleBackground;
import com.talranor.demo.widgets.RippleView;

public class SliderFragment extends FragmentParent implements OnBackPressedListener {

    private RelativeLayout rootLayout;
    private ImageView iv_ImageView,iv_image_view;
    private ByjiFontIcons iv_imagurllogo;
    private RelativeLayout rlv_imagurllogo;
    private GmTextView txt_TextView;
    private ProgressBar progressBar;
    private TextView txtCount, txtViewCount;
    private CourseData courseData;
    private SliderAdapter.OnItemClickListner onItemClickListner;
    private RippleBackground rippleBackground;
    private RippleView rv_ripple;
    private RelativeLayout card_img;
    private Float x1, x2, y1, y2;
    private Long t1, t2;
    private static final long CLICK_DURATION = 200;

    /**
     * The listener given here is held only in this instance, so a fragment the system recreates
     * gets it again from its host in onActivityCreated.
     */
    public SliderFragment(SliderAdapter.OnItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }

    public SliderFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_imageslider, container, false);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
        iv_ImageView = (ImageView) view.findViewById(R.id.iv_ImageView);
        iv_image_view = (ImageView) view.findViewById(R.id.iv_image_view);
        rlv_imagurllogo = (RelativeLayout)view.findViewById(R.id.rlv_imagurllogo);
        iv_imagurllogo = (ByjiFontIcons) view.findViewById(R.id.iv_imagurllogo);
        txt_TextView = (GmTextView) view.findViewById(R.id.txt_TextView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        txtCount = (TextView) view.findViewById(R.id.txtCount);
        txtViewCount = (TextView) view.findViewById(R.id.txtViewCount);
        rippleBackground = (RippleBackground) view.findViewById(R.id.content);
        card_img = (RelativeLayout) view.findViewById(R.id.card_img);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle arguments = getArguments();
        // Parsed anew on every call; the text branch and the non-app-slider image branch both
        // dereference it for theme colors and slider URLs.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        // Recreated by the system through the empty constructor: the pager's host is the listener.
        Object host = getParentFragment() != null ? getParentFragment() : getActivity();
        if (onItemClickListner == null && host instanceof SliderAdapter.OnItemClickListner) {
            onItemClickListner = (SliderAdapter.OnItemClickListner) host;
        }

        if (arguments != null) {
            String image = arguments.getString("image");
            String text = arguments.getString("text");
            // Bundle.getBoolean returns false for a missing key, so pages without "temptest" take
            // the progress-bar loading path.
            Boolean temptest = arguments.getBoolean("temptest");
            Boolean isAppSliders = arguments.containsKey("is_app_sliders") && arguments.getBoolean("is_app_sliders");
            // Both counters are hidden for every page that has arguments, whichever branch runs
            // next.
            txtCount.setVisibility(View.GONE);
            txtViewCount.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(image)) {

                if (txt_TextView.getVisibility() == View.VISIBLE) {
                    txt_TextView.setVisibility(View.GONE);
                }
                if (iv_ImageView.getVisibility() == View.GONE) {
                    iv_ImageView.setVisibility(View.VISIBLE);
                }

                // When temptest is false, the progress bar is shown and handed to the loader
                // together with the target view and a placeholder.
                if (!temptest) {
                    progressBar.setVisibility(View.VISIBLE);
                    if(isAppSliders) {
                        // App sliders stretch the picture over the full ImageView with FIT_XY and
                        // pass that view to the loader with the app_slider_holder placeholder.
                        iv_ImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Utils.applySplashImagesBackground(image, getActivity(), iv_ImageView, progressBar, R.drawable.app_slider_holder, 0,isAppSliders);
                    }
                    else{

                        // Other sliders hide the full-page ImageView and load into iv_image_view
                        // inside card_img instead, which gets its own click handler below.
                        iv_ImageView.setVisibility(View.GONE);
                        card_img.setVisibility(View.VISIBLE);
                        Utils.applySplashImagesBackground(image, getActivity(), iv_image_view, progressBar, R.drawable.property_place_holder, 0,isAppSliders);
                        // The "position" string picks the matching intro slider URL, e.g. "2"
                        // selects image_urls[2]; Integer.parseInt throws NumberFormatException if
                        // the argument is missing or not a number.
                        String url_data = courseData.course.course_intro.intro_sliders.image_urls[Integer.parseInt(arguments.getString("position"))];
                        // The logo and its ripple appear only when that URL entry is non-null and
                        // non-empty.
                        if(!(url_data == null || url_data.isEmpty())){
                            rlv_imagurllogo.setVisibility(View.VISIBLE);
                            // Posting defers startRippleAnimation to a later run of the UI
                            // thread's message queue, after this setup returns.
                            iv_imagurllogo.post(new Runnable() {
                                @Override
                                public void run() {
                                    rippleBackground.startRippleAnimation();
                                }
                            });
                        }

                        iv_image_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (onItemClickListner != null)
                                    onItemClickListner.OnItemClick(Integer.parseInt(arguments.getString("position")));
                            }
                        });
                    }

                } else if (temptest) {
                    // When temptest is true, Glide loads the image straight into iv_ImageView with
                    // no progress bar.
                    Glide.with(getActivity()).load(image).placeholder(R.drawable.property_place_holder).into(iv_ImageView);
                }
                // Set for every image page, including non-app sliders where iv_ImageView was
                // hidden above and so receives no taps.
                iv_ImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListner != null)
                            onItemClickListner.OnItemClick(Integer.parseInt(arguments.getString("position")));
                    }
                });

            } else if (!TextUtils.isEmpty(text)) {

                if (txt_TextView.getVisibility() == View.GONE) {
                    txt_TextView.setVisibility(View.VISIBLE);
                }

                if (iv_ImageView.getVisibility() == View.VISIBLE) {
                    iv_ImageView.setVisibility(View.GONE);
                }

                // Color.parseColor throws IllegalArgumentException when the theme string is not a
                // color it recognises.
                rootLayout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.app_sliders.body_background_color));

                txt_TextView.setText(text);
                txt_TextView.setTextColor(Color.parseColor(courseData.course.theme.screens.app_sliders.body_text_color));
                iv_ImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing, so a back press forwarded to this fragment has no effect here.
     */
    @Override
    public void onBackPressed() {

    }
}
