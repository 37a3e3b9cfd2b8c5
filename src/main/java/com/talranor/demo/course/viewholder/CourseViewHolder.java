/*
 * Binds one course row. Once per holder, it reads the course and localization JSON from Session to
 * set theme colours and a fixed-ratio image height. On each OnBind, it fills the image, name, a
 * count line, duration, share label and lock badge from a SubCourseData and the general settings.
 * The count line picks chapters or sections, and singular, plural or "no" wording, by comparing
 * string counts. Taps on the card, the name and the share label are handled in onClick, which
 * reports the adapter position from the last OnBind call.
 */
package com.talranor.demo.course.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.course.adapter.CourseAdapter;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.GeneralSettings;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.SubCourseData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.ByjiFontIcons;
import com.talranor.demo.widgets.GmTextView;

public class CourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


    /**
     * Set by each OnBind; onClick reads rowItem and position, so taps refer to the row bound most
     * recently.
     */
    private SubCourseData rowItem;
    private ImageView img_course;
    private GmTextView txt_course_name;
    private GmTextView txt_course_noofChapters;
    private GmTextView txt_share;
    private GmTextView txt_course_duration;
    private ByjiFontIcons iv_lock;
    private CourseAdapter.OnItemClickListner onItemClickListner;
    private Context context;
    private int position;
    /**
     * Screen width in dp, and the image height in dp derived from it; both are reused on each bind
     * when loading the image.
     */
    private int width;
    private int aspect_height;
    private LocalizationData localizationData;
    private CourseData courseData;

    public CourseViewHolder(View itemView, Context context) {
        super(itemView);

        Session session = new Session(context);
        // The context must be an AppCompatParent; any other context throws ClassCastException
        // here.
        AppCompatParent fa = (AppCompatParent) context;
        // Parsed once per holder creation, not on each bind, so settings changed later reach only
        // newly created holders.
        localizationData = fa.getGson().fromJson(session.getLocalizationData(), LocalizationData.class);

        courseData = fa.getGson().fromJson(session.getCourseData(), CourseData.class);
        img_course = (ImageView) itemView.findViewById(R.id.img_course);
        txt_course_name = (GmTextView) itemView.findViewById(R.id.txt_course_name);
        txt_course_noofChapters = (GmTextView) itemView.findViewById(R.id.txt_course_noofChapters);
        txt_share = (GmTextView) itemView.findViewById(R.id.txt_share);
        txt_course_duration = (GmTextView) itemView.findViewById(R.id.txt_course_duration);
        iv_lock = (ByjiFontIcons) itemView.findViewById(R.id.iv_lock);

        CardView card_view = (CardView) itemView.findViewById(R.id.root_layout);
        LinearLayout llv_title = ((LinearLayout) itemView.findViewById(R.id.llv_title));

        this.context = context;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Example: 1080 px at density 3 gives 360 dp, and 360 * 495 / 1242 in integer division
        // gives 143 dp.
        width = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        aspect_height = (width * 495) / 1242;

        // Converts the dp height back to pixels, for example 143 * 3 = 429 px.
        img_course.getLayoutParams().height = (int) (aspect_height * displayMetrics.density);

        txt_course_name.setOnClickListener(this);
        card_view.setOnClickListener(this);
        txt_share.setOnClickListener(this);

        // A TextView runs its marquee only while selected; a repeat limit of 1 scrolls the name
        // once.
        txt_course_name.setMarqueeRepeatLimit(1);
        txt_course_name.setSelected(true);

        iv_lock.setBackgroundResource(R.drawable.rounded_rectangle_button);
        // The cast requires rounded_rectangle_button to be a shape drawable.
        GradientDrawable drawable = (GradientDrawable)iv_lock.getBackground();
        drawable.setColor(context.getResources().getColor(R.color.black_overlay));

        // code for custom theme colors
        txt_course_name.setTextColor(Color.parseColor(courseData.course.theme.screens.course.body_text_color));
        // Theme colours arrive as strings; Color.parseColor throws IllegalArgumentException on one
        // it cannot parse, so a bad theme value fails holder creation.
        txt_course_duration.setTextColor(Color.parseColor(courseData.course.theme.screens.course.label_text_color));
        txt_course_noofChapters.setTextColor(Color.parseColor(courseData.course.theme.screens.course.label_text_color));
        txt_share.setTextColor(Color.parseColor(courseData.course.theme.screens.course.label_text_color));
        llv_title.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.course.content_view_background_color));

    }

    /**
     * positionItem is the adapter position, pinned rows included, and is what the click callbacks
     * receive.
     */
    public void OnBind(SubCourseData adapter_courseModel, int positionItem, CourseAdapter.OnItemClickListner onItemClickListner, final int courseDataSize, GeneralSettings fGeneralSettings) {
        this.rowItem = adapter_courseModel;
        this.onItemClickListner = onItemClickListner;
        this.position = positionItem;

        // background must be non-null; when it is empty, a random colour fills the image view
        // instead of a loaded picture.
        if (!(rowItem.background).isEmpty()) {
            Utils.applyImagesToCourseSectionImageView(context, rowItem.background, img_course, width, aspect_height, R.drawable.course_loading);
        } else {
            Glide.with(context).load("").into(img_course);
            img_course.setBackgroundColor(Utils.getRandomHSVColor());
        }

        txt_course_name.setText(rowItem.name);


        // Prefixed so the duration follows the count text; when the count is hidden, the else
        // branch sets it again without the prefix.
        txt_course_duration.setText(" - " + adapter_courseModel.total_duration);

        // The count line is shown only when the setting is exactly "1".
        if(courseData.general_settings.is_content_count_display.equals("1")){
            // getDimension returns pixels, so dividing by density gives the value setTextSize
            // expects, for example 39 px / 3 = 13.
            int font = (int) (context.getResources().getDimension(R.dimen.font_size_13) / context.getResources().getDisplayMetrics().density);
            txt_course_noofChapters.setTextSize(font);
            txt_course_noofChapters.setVisibility(View.VISIBLE);
            txt_course_noofChapters.setTypeface(txt_course_noofChapters.getTypeface(), Typeface.NORMAL);

            // Content-only courses that have default sections count chapters; every other course
            // counts sections.
            if(rowItem.is_contains_only_content == 1 && !rowItem.no_of_default_sections.equals("0")) {
                // A value of "1" switches to the course's property wording; for example, "1"
                // chapter shows "1 " followed by the singular property word.
                if ((rowItem.section_property_is_enabled != null) && rowItem.section_property_is_enabled.equals("1")) {
                    if (TextUtils.equals(rowItem.no_of_chapters,"0")) {
                        txt_course_noofChapters.setText(localizationData.no_properties);
                    } else if (TextUtils.equals(rowItem.no_of_chapters,"1")) {
                        txt_course_noofChapters.setText(rowItem.no_of_chapters + " " + courseData.chapter_properties_singular);
                    } else {
                        txt_course_noofChapters.setText(rowItem.no_of_chapters + " " + courseData.chapter_properties_plural);
                    }
                } else {
                    if (TextUtils.equals(rowItem.no_of_chapters,"0")) {
                        txt_course_noofChapters.setText(localizationData.title_case_no + " " + localizationData.chapters);
                    } else if (TextUtils.equals(rowItem.no_of_chapters,"1")) {
                        txt_course_noofChapters.setText(rowItem.no_of_chapters + " " + localizationData.chapter);
                    } else {
                        txt_course_noofChapters.setText(rowItem.no_of_chapters + " " + localizationData.chapters);
                    }
                }
            } else {
                // Example: "3" sections shows "3 " followed by the plural sections word, and "0"
                // shows the "no" wording instead of a number.
                if (TextUtils.equals(rowItem.no_of_sections,"0")) {
                    txt_course_noofChapters.setText(localizationData.title_case_no + " " + localizationData.sections);
                } else if (TextUtils.equals(rowItem.no_of_sections,"1")) {
                    txt_course_noofChapters.setText(rowItem.no_of_sections + " " + localizationData.section);
                } else {
                    txt_course_noofChapters.setText(rowItem.no_of_sections + " " + localizationData.sections);
                }
            }
        }else {

            txt_course_noofChapters.setVisibility(View.GONE);
            txt_course_duration.setText(adapter_courseModel.total_duration);

        }

        // Duration is hidden when both counts are "0", when it reads "0:0" or "0:00", or when the
        // settings turn it off.
        if ((TextUtils.equals(rowItem.no_of_sections,"0") && TextUtils.equals(rowItem.no_of_chapters,"0")) || rowItem.total_duration.equals("0:0") || rowItem.total_duration.equals("0:00") || !getTotalDurationIsDisplay()) {
            txt_course_duration.setVisibility(View.GONE);
        } else {
            txt_course_duration.setVisibility(View.VISIBLE);
        }

        // Share appears only when the setting is "1" (compared case-insensitively) and the row has
        // a non-empty share_url.
        if ((fGeneralSettings.is_share_feature_display != null) && fGeneralSettings.is_share_feature_display.equalsIgnoreCase("1")) {
            if ((rowItem.share_url != null) && (!rowItem.share_url.isEmpty())) {
                txt_share.setVisibility(View.VISIBLE);
            } else {
                txt_share.setVisibility(View.GONE);
            }
        } else {
            txt_share.setVisibility(View.GONE);
        }

        // With in-app purchase on, a locked category shows the lock only while is_authorized is
        // "false"; otherwise any locked category shows it.
        if(courseData.is_inapp_purchase.equals("1")){

            if (rowItem.is_category_lock.equals("1") && rowItem.is_authorized.equals("false")) {
                iv_lock.setVisibility(View.VISIBLE);
            } else {
                iv_lock.setVisibility(View.GONE);
            }

        } else {

            if (rowItem.is_category_lock.equals("1")) {
                iv_lock.setVisibility(View.VISIBLE);
            } else {
                iv_lock.setVisibility(View.GONE);
            }

        }

        // Allows the name two lines when neither the count nor the duration is shown.
        if(courseData.general_settings.is_content_count_display.equals("0") && !getTotalDurationIsDisplay()) {
            txt_course_name.setMaxLines(2);
        }

    }

    /**
     * Returns false only for the exact value "0"; null, empty or any other value shows the
     * duration.
     */
    private boolean getTotalDurationIsDisplay() {
        if(courseData.general_settings.is_total_duration_display == null || courseData.general_settings.is_total_duration_display.isEmpty() || !courseData.general_settings.is_total_duration_display.equals("0")){
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.root_layout:
                onItemClickListner.OnItemClick(position);
                break;
            case R.id.txt_course_name:

                // Each tap toggles selection, starting or stopping the marquee, and resets the
                // text to the row's name.
                txt_course_name.setSelected(!(txt_course_name.isSelected()));
                if (txt_course_name.isSelected()) {
                    txt_course_name.setText(rowItem.name);
                    txt_course_name.setSelected(true);
                    txt_course_name.setMarqueeRepeatLimit(1);
                } else {
                    txt_course_name.setText(rowItem.name);
                    txt_course_name.setSelected(false);
                }
                break;

            case R.id.txt_share:
                // Disabled for 100 ms so that rapid repeat taps do not fire OnShareClicked twice.
                txt_share.setEnabled(false);
                onItemClickListner.OnShareClicked(position);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(txt_share != null){
                            txt_share.setEnabled(true);
                        }
                    }
                }, 100);

                break;
        }
    }
}
