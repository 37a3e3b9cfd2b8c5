/*
 * Binds one chapter row in the section list. The constructor reads the stored course theme and
 * localization JSON from the host's session, sizes the card and colours the icons once per holder.
 * onBind then fills the text, the watched-progress ring, the media-type icon, the new and watched
 * badges, the counters and the cover image for each item. onBind sets the visibility of the same
 * views several times in sequence, so later steps override earlier ones, and the final
 * watched_percentage check wins. A click on the card marks a new chapter as seen when online, then
 * forwards the item to the adapter's click listener.
 */
package com.talranor.demo.section.viewholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talranor.demo.R;
import com.talranor.demo.buisness.UpdateIsNew;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.GeneralSettings;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.SectionChapter;
import com.talranor.demo.section.adapter.SectionChapterAdapter;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.CirclePercentageProgress;
import com.talranor.demo.widgets.GmTextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.Executor;

public class ChapterViewHolder extends RecyclerView.ViewHolder {
    /**
     * Custom drawable shown in iv_watched_progress; onBind sets its level from watched_percentage.
     */
    CirclePercentageProgress pieProgressDrawable;
    private Context context;
    private GmTextView ic_chapter_play;
    private Executor executor;
    private ImageView img_chapter;
    private TextView txt_donutpb;
    private GmTextView txt_chapter_duration;
    private GmTextView txt_chapter_description;
    private GmTextView txt_chapter_title;
    private RelativeLayout base_cardView;
    private GmTextView ic_like;
    private GmTextView txt_likecount;
    private GmTextView ic_comment;
    private GmTextView txt_commentcount;
    private GmTextView ic_favourite;
    private GmTextView txt_favoritecount;
    private GmTextView ic_watched;
    private GmTextView ic_new_chapter;
    private GmTextView txt_sqft;
    private GmTextView txt_sqftcount;
    private GmTextView txt_beds;
    private GmTextView txt_bedscount;
    private GmTextView txt_baths;
    private GmTextView txt_bathscount;
    private SectionChapterAdapter.OnItemClickListner onItemClickListner;
    private LinearLayout llv_property;
    private RelativeLayout rlv_userViews;
    private View vv_line;
    private RelativeLayout rlv_fav_history;
    private GmTextView txt_views;
    private GmTextView ic_action;
    private ImageView iv_watched_progress;
    private GmTextView txt_views_new;
    private GeneralSettings fGeneralSettings;
    /**
     * Supplies the singular and plural words used by showViewCount.
     */
    private LocalizationData localizationData;

    /**
     * Both are set to the same root folder; the Download branch searches pdfPath for PDFs and root
     * for other files.
     */
    private String root, pdfPath;
    /**
     * Cover image size passed to Utils.applyImagesToCourseSectionImageView; the constructor
     * derives both from the screen width.
     */
    private int width, aspect_height;
    private CourseData courseData;

    /**
     * context must be an AppCompatParent, for its session, and an Activity, for
     * Utils.getScreenWidth; any other context throws ClassCastException.
     */
    public ChapterViewHolder(Context context, final View itemView, SectionChapterAdapter.OnItemClickListner onItemClickListner) {
        super(itemView);
        this.context = context;
        this.onItemClickListner = onItemClickListner;
        this.base_cardView = itemView.findViewById(R.id.base_cardView);
        this.img_chapter = itemView.findViewById(R.id.img_chapter);
        this.txt_donutpb = itemView.findViewById(R.id.txt_donutpb);
        this.ic_chapter_play = itemView.findViewById(R.id.ic_chapter_play);
        this.txt_chapter_duration = itemView.findViewById(R.id.txt_chapter_duration);
        this.txt_chapter_description = itemView.findViewById(R.id.txt_chapter_description);
        this.txt_chapter_title = itemView.findViewById(R.id.txt_chapter_title);
        this.ic_like = itemView.findViewById(R.id.ic_like);
        this.txt_likecount = itemView.findViewById(R.id.txt_likecount);
        this.ic_comment = itemView.findViewById(R.id.ic_comment);
        this.txt_commentcount = itemView.findViewById(R.id.txt_commentcount);
        this.ic_favourite = itemView.findViewById(R.id.ic_favourite);
        this.txt_favoritecount = itemView.findViewById(R.id.txt_favoritecount);
        this.ic_watched = itemView.findViewById(R.id.ic_watched);
        this.ic_new_chapter = itemView.findViewById(R.id.ic_new_chapter);
        this.txt_sqft = itemView.findViewById(R.id.txt_sqft);
        this.txt_sqftcount = itemView.findViewById(R.id.txt_sqftcount);
        this.txt_beds = itemView.findViewById(R.id.txt_beds);
        this.txt_bedscount = itemView.findViewById(R.id.txt_bedscount);
        this.txt_baths = itemView.findViewById(R.id.txt_baths);
        this.txt_bathscount = itemView.findViewById(R.id.txt_bathscount);
        this.llv_property = itemView.findViewById(R.id.llv_property);
        this.rlv_userViews = itemView.findViewById(R.id.rlv_userViews);
        this.vv_line = itemView.findViewById(R.id.vv_line);
        this.rlv_fav_history = itemView.findViewById(R.id.rlv_fav_history);
        this.txt_views = itemView.findViewById(R.id.txt_views);
        this.ic_action = itemView.findViewById(R.id.ic_action);
        this.iv_watched_progress = itemView.findViewById(R.id.iv_watched_progress);
        this.txt_views_new = itemView.findViewById(R.id.txt_views_new);

        // Dates in the stored JSON are parsed with this pattern; both Gson instances come from the
        // same builder and are configured alike.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();
        // courseData supplies every theme colour and display setting used below and in onBind.
        courseData = gson.fromJson(((AppCompatParent) context).session.getCourseData(), CourseData.class);
        Gson gson1 = gsonBuilder.create();
        localizationData = gson1.fromJson(((AppCompatParent) context).session.getLocalizationData(), LocalizationData.class);

        // Color.parseColor throws IllegalArgumentException for a theme colour string it cannot
        // parse, so a malformed theme fails here when the holder is created.
        ic_new_chapter.setBackgroundResource(R.drawable.blue_circle_bg);
        ((GradientDrawable) ic_new_chapter.getBackground()).setColor(Color.parseColor(courseData.course.theme.screens.chapters_list.newly_added_content_icon));
        ic_watched.setTextColor(Color.WHITE);
        ic_watched.setBackgroundResource(R.drawable.round_corner_view);
        ((GradientDrawable) ic_watched.getBackground()).setColor(Color.parseColor(courseData.course.theme.global_settings.icon_background_color));
        root = FileUtils.getRootFolderPath(context);
        pdfPath = FileUtils.getRootFolderPath(context);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int i_dens_pixels = displayMetrics.widthPixels;
        float f_dens = displayMetrics.density;
        // Screen width converted from pixels to dp and rounded, e.g. 1080 px at density 3.0 gives
        // 360.
        int f_width_dp = Math.round(i_dens_pixels / f_dens);
        width = f_width_dp;
        // Integer maths runs left to right and truncates at each step: for width 360, 360*45/100 =
        // 162, then *495 = 80190, then /1242 = 64.
        aspect_height = width * 45 / 100 * 495 / 1242;

        // The card is a third as tall as the value Utils.getScreenWidth returns for "width".
        base_cardView.getLayoutParams().height = Utils.getScreenWidth((Activity) context, "width") / 3;

        txt_favoritecount.setTextColor(Color.GRAY);
        txt_likecount.setTextColor(Color.GRAY);
        txt_commentcount.setTextColor(Color.GRAY);
        txt_chapter_title.setTextColor(Color.parseColor(courseData.course.theme.screens.chapters_list.body_text_color));
        txt_chapter_description.setTextColor(Color.parseColor(courseData.course.theme.screens.chapters_list.body_text_color));
        txt_views.setTextColor(Color.parseColor(courseData.course.theme.screens.chapters_list.body_text_color));
        ic_action.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));

        // One drawable per holder, reused across binds; onBind only changes its level.
        pieProgressDrawable = new CirclePercentageProgress();
        pieProgressDrawable.setColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        pieProgressDrawable.setBColor(context.getResources().getColor(R.color.gray));
        iv_watched_progress.setImageDrawable(pieProgressDrawable);
    }

    /**
     * rowItem.watched_percentage must be non-null, and numeric wherever it is parsed;
     * fGeneralSettings is stored first because showViewCount reads the field.
     */
    public void onBind(final SectionChapter rowItem, GeneralSettings fGeneralSettings) {
        this.fGeneralSettings = fGeneralSettings;
        txt_chapter_title.setText(rowItem.title);
        txt_chapter_duration.setText(rowItem.video_duration);
        txt_chapter_description.setText(rowItem.description);
        // The ring's level comes from the integer percentage only when a duration string is
        // present.
        if (rowItem.video_duration != null && !rowItem.video_duration.isEmpty()) {
            pieProgressDrawable.setLevel(Integer.parseInt(rowItem.watched_percentage));
            iv_watched_progress.invalidate();
            iv_watched_progress.setVisibility(View.VISIBLE);
        } else {
            iv_watched_progress.setVisibility(View.GONE);
        }
        // Labels percentages of one or two characters other than "0", so "45" shows "45%", while
        // "0" and "100" clear and hide the label.
        if (!rowItem.watched_percentage.equals("0") && rowItem.watched_percentage.length() < 3) {
            txt_donutpb.setText(Integer.parseInt(rowItem.watched_percentage) + "%");
            txt_donutpb.setVisibility(View.VISIBLE);
        } else {
            txt_donutpb.setText("");
            txt_donutpb.setVisibility(View.GONE);
        }
        // This setting overrides the visibility chosen just above for both the ring and the label.
        if (fGeneralSettings.is_watched_percentage_display.equalsIgnoreCase("1")) {
            iv_watched_progress.setVisibility(View.VISIBLE);
            txt_donutpb.setVisibility(View.VISIBLE);
        } else {
            iv_watched_progress.setVisibility(View.GONE);
            txt_donutpb.setVisibility(View.GONE);
        }
        // durationVisibily treats a null video_duration as no duration. This call uses the
        // course-level setting rather than fGeneralSettings.
        durationVisibily(rowItem);
        if (courseData.general_settings.is_post_desc_display_listscreen.equals("1")) {
            txt_chapter_description.setVisibility(View.VISIBLE);
            txt_chapter_description.setTypeface(Typeface.DEFAULT);
            txt_chapter_description.setAlpha(0.5f);
            txt_chapter_title.setMaxLines(2);
        } else {
            txt_chapter_title.setMaxLines(2);
            txt_chapter_description.setVisibility(View.GONE);
        }
        // Both panels are cleared on every bind because holders are recycled.
        rlv_userViews.setVisibility(View.GONE);
        llv_property.setVisibility(View.GONE);
        // Image and GIF files are relabelled as Download on the model object itself, so the change
        // stays on the list item and later binds see the new type.
        if (!rowItem.video_type.equals("Page") && !rowItem.video_type.equals("Property")) {
            if (FileUtils.isFileImage(rowItem.video) || FileUtils.isFileGIFImage(rowItem.video)) {
                rowItem.video_type = "Download";
            }
        }

        // A type that matches no case leaves ic_chapter_play as the holder's previous bind left
        // it.
        switch (rowItem.video_type) {
            case "Youtube":
                ic_chapter_play.setText(R.string.icon_video_inner_filled);
                break;

            case "Vimeo":
                ic_chapter_play.setText(R.string.icon_video_inner_filled);
                // Repeats the call made before the switch; nothing in between touches the views it
                // sets, so the result is the same.
                durationVisibily(rowItem);
                break;

            case "Stream":
                ic_chapter_play.setText(R.string.icon_video_inner_filled);
                durationVisibily(rowItem);
                break;

            case "Wistia":
                ic_chapter_play.setText(R.string.icon_video_inner_filled);
                durationVisibily(rowItem);
                break;

            // Pages and properties show no play icon, duration, ring or percentage.
            case "Page":
                ic_chapter_play.setText("");
                iv_watched_progress.setVisibility(View.GONE);
                txt_chapter_duration.setVisibility(View.GONE);
                txt_donutpb.setVisibility(View.GONE);
                break;

            case "Property":
                ic_chapter_play.setText("");
                iv_watched_progress.setVisibility(View.GONE);
                txt_chapter_duration.setVisibility(View.GONE);
                txt_donutpb.setVisibility(View.GONE);
                llv_property.setVisibility(View.GONE);
                rlv_userViews.setVisibility(View.GONE);
                break;

            case "Download":
                if (FileUtils.isFileImage(rowItem.video) || FileUtils.isFileGIFImage(rowItem.video)) {
                    ic_chapter_play.setText("");
                    iv_watched_progress.setVisibility(View.GONE);
                    txt_chapter_duration.setVisibility(View.GONE);
                    txt_donutpb.setVisibility(View.GONE);
                } else {
                    String string = "";
                    // The file name is the text after the last "/", e.g. "a/b/clip.mp4" gives
                    // "clip.mp4".
                    String filePath[] = rowItem.video.split("/");
                    String fil = filePath[filePath.length - 1];
                    // PDFs never show duration or progress; other downloads fall back to
                    // durationVisibily.
                    if (rowItem.video.endsWith(".pdf")) {
                        string = FileUtils.isFileExist(fil, pdfPath);
                        iv_watched_progress.setVisibility(View.GONE);
                        txt_chapter_duration.setVisibility(View.GONE);
                        txt_donutpb.setVisibility(View.GONE);
                    } else {
                        string = FileUtils.isFileExist(fil, root);
                        durationVisibily(rowItem);
                    }
                    // Found and not-found files get the same icon here; only the .pdf check
                    // decides it.
                    if (!TextUtils.isEmpty(string)) {
                        if (!rowItem.video.endsWith(".pdf")) {
                            ic_chapter_play.setText(R.string.icon_video_inner_filled);
                        } else {
                            ic_chapter_play.setText("");
                        }
                    } else {
                        if (!rowItem.video.endsWith(".pdf")) {
                            ic_chapter_play.setText(R.string.icon_video_inner_filled);
                        } else {
                            ic_chapter_play.setText("");
                        }
                    }
                }

                break;
        }

        // Both badges are reset before the checks below because holders are recycled.
        ic_new_chapter.setVisibility(View.INVISIBLE);
        ic_watched.setVisibility(View.GONE);

        // Only a new, unwatched chapter shows the new badge; every other pair of flags, including
        // is_new values other than 0 and 1, leaves it invisible, which keeps its layout space.
        if (rowItem.is_new == 1 && !rowItem.is_watched) {
            ic_new_chapter.setVisibility(View.VISIBLE);
        } else if ((rowItem.is_new == 0 && rowItem.is_watched) || (rowItem.is_new == 1 && rowItem.is_watched)) {
            ic_new_chapter.setVisibility(View.INVISIBLE);
        } else if (rowItem.is_new == 0 && !rowItem.is_watched) {
            ic_new_chapter.setVisibility(View.INVISIBLE);
        }

        txt_favoritecount.setText(rowItem.fav_count);
        txt_likecount.setText(rowItem.likes_count);
        txt_commentcount.setText(rowItem.comments_count);
        // All six counter views hide only when favourites, likes and comments are all switched
        // off; if any one is on, all six show.
        if (courseData.app_settings.favorites.equals("0") && courseData.app_settings.likes.equals("0") && courseData.app_settings.comments.equals("0")) {
            txt_commentcount.setVisibility(View.GONE);
            ic_comment.setVisibility(View.GONE);
            txt_favoritecount.setVisibility(View.GONE);
            ic_favourite.setVisibility(View.GONE);
            txt_likecount.setVisibility(View.GONE);
            ic_like.setVisibility(View.GONE);
        } else {
            txt_commentcount.setVisibility(View.VISIBLE);
            ic_comment.setVisibility(View.VISIBLE);
            txt_favoritecount.setVisibility(View.VISIBLE);
            ic_favourite.setVisibility(View.VISIBLE);
            txt_likecount.setVisibility(View.VISIBLE);
            ic_like.setVisibility(View.VISIBLE);
        }
        // cover must be non-null. With no cover, Glide loads an empty string, replacing any image
        // left from an earlier bind, and a random colour fills the background.
        if (!rowItem.cover.isEmpty()) {
            Utils.applyImagesToCourseSectionImageView(context, rowItem.cover, img_chapter, width, aspect_height, R.drawable.image_loading_holder);
        } else {
            Glide.with(context).load("").into(img_chapter);
            img_chapter.setBackgroundColor(com.talranor.demo.utils.Utils.getRandomHSVColor());
        }
        // A new listener is set on each bind so that it captures the current rowItem.
        base_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The is-new status update is sent only when online and only for new chapters; the
                // click is forwarded to the adapter's listener either way.
                if (InternetUtils.isConnected(context)) {
                    if (rowItem.is_new == 1) {
                        new UpdateIsNew().updateIsNewStatus(context, rowItem.chapter_video_id);
                    }
                }
                onItemClickListner.OnItemClick(rowItem);
            }
        });
        // Must run after fGeneralSettings is assigned at the top of onBind, since showViewCount
        // reads the field.
        showViewCount(txt_views_new, rowItem.total_watched);
        rlv_fav_history.setVisibility(View.GONE);
        // Final override of the ring: hidden at "0", and at "100" replaced by the watched badge;
        // other values keep whatever the earlier steps chose.
        if (rowItem.watched_percentage.equals("0")) {
            iv_watched_progress.setVisibility(View.GONE);
        } else if (rowItem.watched_percentage.equals("100")) {
            iv_watched_progress.setVisibility(View.GONE);
            ic_watched.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows "N view" for exactly "1", otherwise "N views". A null, empty or "0" count clears the
     * text while the view stays visible.
     */
    private void showViewCount(GmTextView textView, String total_watched) {
        // Reads the field set by onBind rather than a parameter.
        if (fGeneralSettings.is_post_view_count_display.equalsIgnoreCase("1")) {
            textView.setVisibility(View.VISIBLE);
            if (total_watched == null || total_watched.isEmpty() || total_watched.equalsIgnoreCase("0")) {
                textView.setText("");
            } else {
                // For example "1" gives "1 " plus localizationData.view, and "12" gives "12 " plus
                // localizationData.views.
                if (total_watched.equalsIgnoreCase("1")) {
                    textView.setText(total_watched + " " + localizationData.view);
                } else {
                    textView.setText(total_watched + " " + localizationData.views);
                }

            }
        } else {
            // INVISIBLE rather than GONE, so the row keeps its space when view counts are turned
            // off.
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null duration, or a trimmed one of "0:00" or "0:0", counts as no duration and hides the
     * duration, ring and percentage. Otherwise the duration shows, and the course setting decides
     * the ring and percentage.
     */
    private void durationVisibily(SectionChapter rowItem) {
        // trim() applies only to these comparisons, so " 0:00 " also counts as no duration, while
        // a string like "00:00" does not.
        if (rowItem.video_duration == null || rowItem.video_duration.trim().equals("0:00") || rowItem.video_duration.trim().equals("0:0")) {
            iv_watched_progress.setVisibility(View.GONE);
            txt_chapter_duration.setVisibility(View.GONE);
            txt_donutpb.setVisibility(View.GONE);
        } else {
            iv_watched_progress.setVisibility(View.VISIBLE);
            txt_chapter_duration.setVisibility(View.VISIBLE);
            txt_donutpb.setVisibility(View.VISIBLE);
            if (courseData.general_settings.is_watched_percentage_display.equalsIgnoreCase("1")) {
                iv_watched_progress.setVisibility(View.VISIBLE);
                txt_donutpb.setVisibility(View.VISIBLE);
            } else {
                iv_watched_progress.setVisibility(View.GONE);
                txt_donutpb.setVisibility(View.GONE);
            }
        }
    }
}
