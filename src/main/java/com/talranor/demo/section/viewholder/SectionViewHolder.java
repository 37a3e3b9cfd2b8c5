/*
 * Renders one section row of a list and reports taps on it. The constructor looks up the row's
 * views, parses the localization and course JSON from the session once per holder, colours the
 * title and registers itself as click listener. onBind fills the row for one item and decides
 * which of the count, duration and share blocks are visible. onClick reads the item and position
 * stored by the last onBind and passes them to the adapter's listener. The context passed in must
 * be both an AppCompatParent and a ByjiBase.
 */
package com.talranor.demo.section.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.GeneralSettings;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.SectionChapter;
import com.talranor.demo.section.adapter.SectionChapterAdapter;
import com.talranor.demo.session.Session;
import com.talranor.demo.widgets.GmTextView;

public class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private SectionChapterAdapter.OnItemClickListner onItemClickListner;
    private int position, width, aspect_height;
    private GmTextView txt_section_name, txt_section_noofChapters, txt_share, txt_section_duration;
    /**
     * Holds the item from the last onBind, so a root tap reports the row currently shown even
     * after the holder is recycled.
     */
    private SectionChapter rowItem;
    private Context context;
    private LinearLayout llv_content_count, llv_duration, llv_share, llv_no_content;
    private LocalizationData localizationData;
    private CourseData courseData;

    public SectionViewHolder(Context context, View itemView, SectionChapterAdapter.OnItemClickListner onItemClickListner) {
        super(itemView);
        txt_section_name = itemView.findViewById(R.id.txt_course_name);
        txt_section_noofChapters = itemView.findViewById(R.id.txt_course_noofChapters);
        txt_share = itemView.findViewById(R.id.txt_share);
        txt_section_duration = itemView.findViewById(R.id.txt_course_duration);
        RelativeLayout root_layout = itemView.findViewById(R.id.root_layout);
        llv_content_count = itemView.findViewById(R.id.llv_content_count);
        llv_duration = itemView.findViewById(R.id.llv_duration);
        llv_share = itemView.findViewById(R.id.llv_share);
        llv_no_content = itemView.findViewById(R.id.llv_no_content);
        this.context = context;
        this.onItemClickListner = onItemClickListner;
        // Both casts throw ClassCastException if the context is not an AppCompatParent and a
        // ByjiBase.
        Session session = ((AppCompatParent) context).session;
        // Parsed once per holder rather than per bind, so later changes to the stored JSON only
        // reach holders created afterwards.
        localizationData = ((ByjiBase) context).getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = ((ByjiBase) context).getGson().fromJson(session.getCourseData(), CourseData.class);
        // The marquee scrolls only while the view is selected, and with a limit of 1 it runs a
        // single time.
        txt_section_name.setMarqueeRepeatLimit(1);
        txt_section_name.setSelected(true);
        root_layout.setOnClickListener(this);
        llv_share.setOnClickListener(this);

        // Color.parseColor throws IllegalArgumentException if the configured colour string is not
        // a valid colour.
        txt_section_name.setTextColor(Color.parseColor(courseData.course.theme.screens.section.body_text_color));
    }

    public void onBind(SectionChapter rowItem, int position, int width, GeneralSettings generalSettings) {
        this.position = position;
        this.rowItem = rowItem;
        txt_section_name.setText(rowItem.name);

        // The duration text is set only when the localization has a non-empty total label;
        // otherwise the view keeps the text it already had.
        if (localizationData.total != null && !localizationData.total.isEmpty()) {
            txt_section_duration.setText(rowItem.total_duration);
        }
        // Reset to visible on every bind because a recycled holder may have been hidden for an
        // earlier row.
        llv_content_count.setVisibility(View.VISIBLE);
        if (courseData.general_settings.is_content_count_display.equals("1")) {

            // Sections with properties enabled use the course-level singular and plural labels,
            // other sections use the localized chapter words; for example "3" gives "3 " plus the
            // plural label and "0" gives the no-properties text.
            if (rowItem.section_property_is_enabled != null && rowItem.section_property_is_enabled.equals("1")) {
                if (TextUtils.equals(rowItem.no_of_chapters, "0")) {
                    txt_section_noofChapters.setText(localizationData.no_properties);
                } else if (TextUtils.equals(rowItem.no_of_chapters, "1")) {
                    txt_section_noofChapters.setText(rowItem.no_of_chapters + " " + courseData.chapter_properties_singular);
                } else {
                    txt_section_noofChapters.setText(rowItem.no_of_chapters + " " + courseData.chapter_properties_plural);
                }
            } else {
                if (TextUtils.equals(rowItem.no_of_chapters, "0")) {
                    txt_section_noofChapters.setText(localizationData.title_case_no + " " + localizationData.chapters);
                } else if (TextUtils.equals(rowItem.no_of_chapters, "1")) {
                    txt_section_noofChapters.setText(rowItem.no_of_chapters + " " + localizationData.chapter);
                } else {
                    txt_section_noofChapters.setText(rowItem.no_of_chapters + " " + localizationData.chapters);
                }
            }

        } else {
            llv_content_count.setVisibility(View.GONE);
        }
        // Duration is hidden for zero chapters, a zero duration written as "0:0" or "0:00", or
        // when the course turns the duration display off.
        if (TextUtils.equals(rowItem.no_of_chapters, "0") || rowItem.total_duration.equals("0:0") || rowItem.total_duration.equals("0:00") || !getTotalDurationIsDisplay()) {
            llv_duration.setVisibility(View.GONE);
        } else {
            llv_duration.setVisibility(View.VISIBLE);
        }

        // Stores the position under the R.id.img_course tag key so onClick can read it back from
        // the clicked view.
        llv_share.setTag(R.id.img_course, position);
        // Share appears only when the feature flag is "1" and the row has a non-empty share URL.
        if (generalSettings.is_share_feature_display.equals("1")) {
            if (!TextUtils.isEmpty(rowItem.share_url)) {
                llv_share.setVisibility(View.VISIBLE);
            } else {
                llv_share.setVisibility(View.GONE);
            }
        } else {
            llv_share.setVisibility(View.GONE);
        }

        // Must run after the three visibilities above are set: the wrapper is hidden only when all
        // three blocks are hidden.
        if (llv_content_count.getVisibility() == View.GONE && llv_duration.getVisibility() == View.GONE && llv_share.getVisibility() == View.GONE) {
            llv_no_content.setVisibility(View.GONE);
        } else {
            llv_no_content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows duration unless the setting is exactly "0"; null, "" and "1" all return true.
     */
    private boolean getTotalDurationIsDisplay() {
        return courseData.general_settings.is_total_duration_display == null
                || courseData.general_settings.is_total_duration_display.isEmpty()
                || !courseData.general_settings.is_total_duration_display.equals("0");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.root_layout:
                onItemClickListner.OnItemClick(rowItem);
                break;
            case R.id.llv_share:
                llv_share.setEnabled(false);
                // The tag was stored as an Integer by onBind and is unboxed here.
                onItemClickListner.OnShareClicked((int) v.getTag(R.id.img_course));
                // Share stays disabled for 100 ms so quick repeated taps do not fire several share
                // callbacks; the Handler posts to the looper of the thread running onClick.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llv_share.setEnabled(true);
                    }
                }, 100);
                break;
        }
    }
}
