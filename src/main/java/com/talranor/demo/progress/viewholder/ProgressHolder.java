/*
 * Binds one course progress row: image, name, chapter count, total duration and a
 * watched-percentage bar. The constructor does the per-view work once, decoding localisation and
 * course theme JSON from the activity's session, sizing the row and tinting the progress bar and
 * labels with theme colours. ProgressAdapter calls OnBind for each position, which stores the row,
 * position and listener that onClick later uses, so a click refers to the most recently bound row.
 */
package com.talranor.demo.progress.viewholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.SubCourseData;
import com.talranor.demo.progress.adapter.ProgressAdapter;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.GmTextView;

public class ProgressHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView img_course;
    private GmTextView txt_course_name, txt_course_noofChapters, txt_duration, txt_course_percentage;
    private Context context;
    private int width, aspect_height;
    private int position;
    private ProgressAdapter.OnItemClickListner onItemClickListner;
    private SubCourseData rowItem;
    private ProgressBar progressbar;

    private LocalizationData localizationData;
    private CourseData courseData;

    public ProgressHolder(View itemView, final Activity context) {
        super(itemView);
        Session session = ((AppCompatParent) context).session;
        // Both JSON strings are parsed for every holder created, and the theme colour strings read
        // below must be in a format Color.parseColor accepts, or it throws.
        localizationData = ((AppCompatParent) context).getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = ((AppCompatParent) context).getGson().fromJson(session.getCourseData(), CourseData.class);
        img_course = itemView.findViewById(R.id.img_course);
        txt_course_name = itemView.findViewById(R.id.txt_course_name);
        txt_course_noofChapters = itemView.findViewById(R.id.txt_course_noofChapters);
        txt_course_percentage = itemView.findViewById(R.id.txt_course_percentage);
        txt_duration = itemView.findViewById(R.id.txt_duration);
        RelativeLayout root_layout = itemView.findViewById(R.id.root_layout);
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowMenager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        windowMenager.getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width in density-independent pixels: a 1080 px screen at density 2.625 gives
        // round(411.43) = 411.
        width = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        // Image height at a 1242:495 ratio, for example 411 * 495 / 1242 = 163 after integer
        // division; both values go to the image loader in OnBind.
        aspect_height = (width * 495) / 1242;
        // Each row is a quarter of the value Utils.getScreenWidth returns for "width".
        root_layout.getLayoutParams().height = Utils.getScreenWidth((Activity) this.context, "width") / 4;
        txt_course_name.setOnClickListener(this);
        root_layout.setOnClickListener(this);
        txt_course_name.setMarqueeRepeatLimit(1);
        // Selection is what lets a marquee TextView scroll, here with a repeat limit of one pass.
        txt_course_name.setSelected(true);
        progressbar = itemView.findViewById(R.id.progress_bar);
        // The progress drawable must be a LayerDrawable with at least two layers; the first is
        // tinted as the track and the second as the progress.
        LayerDrawable progress = (LayerDrawable) progressbar.getProgressDrawable();
        Drawable background = progress.getDrawable(0);
        Drawable progressImp = progress.getDrawable(1);
        background.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.alternative_row_bakground_color), PorterDuff.Mode.SRC_IN);
        progressImp.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_background_color), PorterDuff.Mode.SRC_IN);
        txt_course_name.setTextColor(Color.parseColor(courseData.course.theme.screens.myprogress.body_text_color));
        txt_course_noofChapters.setTextColor(Color.parseColor(courseData.course.theme.screens.myprogress.label_text_color));
        txt_duration.setTextColor(Color.parseColor(courseData.course.theme.screens.myprogress.label_text_color));
    }

    public void OnBind(SubCourseData rowItem, int position, ProgressAdapter.OnItemClickListner onItemClickListner, int size) {
        this.rowItem = rowItem;
        this.onItemClickListner = onItemClickListner;
        this.position = position;
        // An empty background string takes the other branch: the empty Glide load takes the place
        // of any request a recycled row still holds, and a random colour is shown instead.
        if (!rowItem.background.isEmpty()) {
            Utils.applyImagesToCourseSectionImageView(context, rowItem.background, img_course, width, aspect_height, R.drawable.course_loading);
        } else {
            Glide.with(context).load("").into(img_course);
            img_course.setBackgroundColor(Utils.getRandomHSVColor());
        }
        txt_course_name.setText(rowItem.name);

        // The count is compared as text: "0" shows the localised word for none with the plural
        // label, "1" the singular label, and anything else the number with the plural label.
        if (TextUtils.equals(rowItem.no_of_total_contents, "0")) {
            txt_course_noofChapters.setText(localizationData.title_case_no + (" " + localizationData.chapters));
        } else if (TextUtils.equals(rowItem.no_of_total_contents, "1")) {
            txt_course_noofChapters.setText(rowItem.no_of_total_contents + (" " + localizationData.chapter));
        } else {
            txt_course_noofChapters.setText(rowItem.no_of_total_contents + (" " + localizationData.chapters));
        }
        // Colour, size, visibility and typeface are set again on every bind so a recycled view
        // never keeps styling from another row.
        txt_course_noofChapters.setTextColor(Color.parseColor(courseData.course.theme.screens.myprogress.label_text_color));
        // Dividing the pixel dimension by density turns it back into an unscaled number, which
        // setTextSize reads in its default sp unit.
        txt_course_noofChapters.setTextSize((int) (context.getResources().getDimension(R.dimen.font_size_13) / context.getResources().getDisplayMetrics().density));
        txt_course_noofChapters.setVisibility(View.VISIBLE);
        txt_course_noofChapters.setTypeface(txt_course_noofChapters.getTypeface(), Typeface.NORMAL);
        // Duration is blanked when there are no contents or it reads "0:0" or "0:00"; otherwise it
        // is shown with a leading dash, for example "-1:30".
        if (TextUtils.equals(rowItem.no_of_total_contents, "0") || rowItem.total_duration.equals("0:0") || rowItem.total_duration.equals("0:00")) {
            // clear text left over from a recycled row
            txt_duration.setText("");
        } else {
            txt_duration.setText("-" + rowItem.total_duration);
        }
        // Parsed as a double, then truncated, so "45.7" shows 45% and fills the bar to 45; a null
        // or non-numeric value throws.
        int percent = (int) Double.parseDouble(rowItem.overall_avg_watched_percentage);
        txt_course_percentage.setText(percent + "%");
        progressbar.setProgress(percent);
    }

    private boolean getTotalDurationIsDisplay() {
        if (courseData.general_settings.is_total_duration_display == null || courseData.general_settings.is_total_duration_display.isEmpty() || !courseData.general_settings.is_total_duration_display.equals("0")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_layout:
                // position is the value stored by the last OnBind, not a live adapter position.
                onItemClickListner.OnItemClick(position);
                break;
            case R.id.txt_course_name:
                // Each tap on the name flips the marquee between scrolling and stopped.
                txt_course_name.setSelected(!txt_course_name.isSelected());
                if (txt_course_name.isSelected()) {
                    txt_course_name.setText(rowItem.name);
                    txt_course_name.setSelected(true);
                    txt_course_name.setMarqueeRepeatLimit(1);
                } else {
                    txt_course_name.setText(rowItem.name);
                    txt_course_name.setSelected(false);
                }
                break;
        }
    }
}
