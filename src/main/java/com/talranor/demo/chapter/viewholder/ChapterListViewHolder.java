/*
 * Binds one chapter row of a RecyclerView list. The constructor looks up the row's views, parses
 * the course theme and localization JSON stored in Session with Gson, colors icons and text from
 * the theme, and sizes the card. OnBind then fills the row from a ChapterData item and the
 * GeneralSettings passed in. It decides the visibility of the progress pie, percentage text and
 * duration in several passes, and each later pass can override an earlier one. Click handling
 * depends on Utils.isSequence: when it is 1, a row opens only if it is first, if the chapter
 * before it is at "100", or if it is itself at "100"; any other row gets a dimming overlay and no
 * click listener.
 */
package com.talranor.demo.chapter.viewholder;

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
import com.talranor.demo.chapter.adapter.ChapterAdapter;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.GeneralSettings;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.CirclePercentageProgress;
import com.talranor.demo.widgets.GmTextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Holds view references and the theme and localization models parsed once per holder, so recycling
 * a holder reuses them and only the per-item state is rewritten in OnBind.
 */
public class ChapterListViewHolder extends RecyclerView.ViewHolder{
    private RelativeLayout base_cardView;
    private ImageView img_chapter;
    private GmTextView ic_chapter_play, txt_chapter_description, txt_chapter_duration, txt_chapter_title, ic_like, ic_comment, ic_favourite, ic_watched, ic_new_chapter, ic_action;
    private GmTextView txt_likecount, txt_commentcount, txt_favoritecount, txt_sqft, txt_sqftcount, txt_beds, txt_bedscount, txt_baths, txt_bathscount, txt_views, txt_views_new;
    private LinearLayout llv_property;
    private RelativeLayout rlv_userViews;
    private RelativeLayout rlv_fav_history;
    private View vv_line, view_chapteritem_opacity;
    private TextView txt_donutpb;
    /**
     * The same list reference the constructor received; OnBind reads the previous entry's
     * watched_percentage from it by position, so its order must match the adapter's positions.
     */
    private List<ChapterData> chapterData;
    private Executor executor;
    /**
     * Screen width in dp (pixel width divided by density, rounded), passed as the cover image
     * width.
     */
    private int width;


    /**
     * Cover height that keeps a 1242:495 ratio for 45% of width, e.g. width 360 gives 162, and 162
     * * 495 / 1242 truncates to 64.
     */
    private int aspect_height;
    private CourseData courseData;
    private LocalizationData localizationData;
    /**
     * Created once per holder; each bind only changes its level.
     */
    CirclePercentageProgress pieProgressDrawable;
    private ImageView iv_watched_progress;
    /**
     * root and pdfPath come from the same getRootFolderPath call; PDFs are looked up under pdfPath
     * and other downloads under root.
     */
    private String root;
    private String pdfPath;
    /**
     * Assigned first thing in OnBind and read by durationVisibily, so durationVisibily must not
     * run before the holder's first bind.
     */
    private GeneralSettings bindSetting;

    /**
     * context is cast to Activity further down, so it must be one. The session must already hold
     * course JSON whose theme colors Color.parseColor can read, or it throws
     * IllegalArgumentException.
     */
    public ChapterListViewHolder(View view, Context context, List<ChapterData> chapterData_list) {
        super(view);
        base_cardView = (RelativeLayout) view.findViewById(R.id.base_cardView);
        img_chapter = (ImageView) view.findViewById(R.id.img_chapter);
        txt_donutpb = (TextView) view.findViewById(R.id.txt_donutpb);
        ic_chapter_play = (GmTextView) view.findViewById(R.id.ic_chapter_play);
        txt_chapter_duration = (GmTextView) view.findViewById(R.id.txt_chapter_duration);
        txt_chapter_description = (GmTextView) view.findViewById(R.id.txt_chapter_description);
        txt_chapter_title = (GmTextView) view.findViewById(R.id.txt_chapter_title);
        ic_like = (GmTextView) view.findViewById(R.id.ic_like);
        txt_likecount = (GmTextView) view.findViewById(R.id.txt_likecount);
        ic_comment = (GmTextView) view.findViewById(R.id.ic_comment);
        txt_commentcount = (GmTextView) view.findViewById(R.id.txt_commentcount);
        ic_favourite = (GmTextView) view.findViewById(R.id.ic_favourite);
        txt_favoritecount = (GmTextView) view.findViewById(R.id.txt_favoritecount);
        ic_watched = (GmTextView) view.findViewById(R.id.ic_watched);
        ic_new_chapter = (GmTextView) view.findViewById(R.id.ic_new_chapter);
        txt_sqft = (GmTextView) view.findViewById(R.id.txt_sqft);
        txt_sqftcount = (GmTextView) view.findViewById(R.id.txt_sqftcount);
        txt_beds = (GmTextView) view.findViewById(R.id.txt_beds);
        txt_bedscount = (GmTextView) view.findViewById(R.id.txt_bedscount);
        txt_baths = (GmTextView) view.findViewById(R.id.txt_baths);
        txt_bathscount = (GmTextView) view.findViewById(R.id.txt_bathscount);
        llv_property = (LinearLayout) view.findViewById(R.id.llv_property);
        rlv_userViews = (RelativeLayout) view.findViewById(R.id.rlv_userViews);
        vv_line = view.findViewById(R.id.vv_line);
        rlv_fav_history = (RelativeLayout) view.findViewById(R.id.rlv_fav_history);
        txt_views = (GmTextView) view.findViewById(R.id.txt_views);
        ic_action = (GmTextView) view.findViewById(R.id.ic_action);
        iv_watched_progress = (ImageView) view.findViewById(R.id.iv_watched_progress);
        txt_views_new = (GmTextView) view.findViewById(R.id.txt_views_new);
        view_chapteritem_opacity = view.findViewById(R.id.view_chapteritem_opacity);
        chapterData = chapterData_list;
        view_chapteritem_opacity = itemView.findViewById(R.id.view_chapteritem_opacity);

        // Gson parses any Date fields in the stored models with this pattern.
        final GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("M/d/yy hh:mm a");
        final Gson gson = builder.create();
        Session session = new Session(context);
        courseData = gson.fromJson(session.getCourseData(), CourseData.class);
        localizationData = gson.fromJson(session.getLocalizationData(), LocalizationData.class);

        // The background resource is set before the cast so getBackground returns a
        // GradientDrawable whose fill can be recolored with the theme's newly-added color.
        ic_new_chapter.setBackgroundResource(R.drawable.blue_circle_bg);
        GradientDrawable bgShape_new_chapter = (GradientDrawable) ic_new_chapter.getBackground();
        bgShape_new_chapter.setColor(Color.parseColor(courseData.course.theme.screens.chapters_list.newly_added_content_icon));

        //Mark as complete icon color
        ic_watched.setTextColor(Color.WHITE);
        ic_watched.setBackgroundResource(R.drawable.round_corner_view);
        GradientDrawable bgShape = (GradientDrawable) ic_watched.getBackground();
        bgShape.setColor(Color.parseColor(courseData.course.theme.global_settings.icon_background_color));

        root = FileUtils.getRootFolderPath(context);
        pdfPath = FileUtils.getRootFolderPath(context);

        //DisplayMetrics object and assign the ScreenWidth and spacing value
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Divides by density to convert pixels to dp, e.g. 1080 px at density 3.0 gives 360.
        width = Math.round(displayMetrics.widthPixels / displayMetrics.density);

        int imageWidthExcludingSpace = width * 45 / 100;
        int aspect_width = 1242;
        aspect_height = 495;
        aspect_height = (imageWidthExcludingSpace * aspect_height) / aspect_width;

        // Card height is a third of the value Utils.getScreenWidth returns for "width".
        base_cardView.getLayoutParams().height = Utils.getScreenWidth((Activity) context, "width") / 3;

        txt_favoritecount.setTextColor(Color.GRAY);
        txt_likecount.setTextColor(Color.GRAY);
        txt_commentcount.setTextColor(Color.GRAY);

        txt_chapter_title.setTextColor(Color.parseColor(courseData.course.theme.screens.chapters_list.body_text_color));
        txt_chapter_description.setTextColor(Color.parseColor(courseData.course.theme.screens.chapters_list.label_text_color));
        txt_views.setTextColor(Color.parseColor(courseData.course.theme.screens.chapters_list.label_text_color));
        txt_views_new.setTextColor(Color.parseColor(courseData.course.theme.screens.chapters_list.label_text_color));
        ic_action.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        // Filled part uses the theme icon color and the remainder uses the gray resource color.
        pieProgressDrawable = new CirclePercentageProgress();
        pieProgressDrawable.setColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        pieProgressDrawable.setBColor(context.getResources().getColor(R.color.gray));
        iv_watched_progress.setImageDrawable(pieProgressDrawable);
    }

    /**
     * Steps run in a fixed order: text, percentage pie and label, duration, description, content
     * type, new badge, counters, cover, favorites or list mode, then click locking. Later steps
     * change visibility that earlier ones set, so moving a step changes what is shown.
     */
    public void OnBind(final Context context, final ChapterData rowItem, final int position, final ChapterAdapter.OnItemClickListner onItemClickListner, Boolean isFavoritesScreen, Boolean isFavorited, GeneralSettings generalSetting) {
        bindSetting = generalSetting;
        txt_chapter_title.setText(rowItem.title);
        txt_chapter_duration.setText(rowItem.video_duration);
        txt_chapter_description.setText(rowItem.description);

        if(generalSetting.is_watched_percentage_display.equals("1")){
            // The length < 3 test lets only one- or two-character values reach parseInt, so "45"
            // sets level 45 and shows the pie, while "100" hides it here.
            if(rowItem.watched_percentage != null &&  !rowItem.watched_percentage.isEmpty() && rowItem.watched_percentage.length() < 3){
                pieProgressDrawable.setLevel(Integer.parseInt(rowItem.watched_percentage));
                iv_watched_progress.invalidate();
                iv_watched_progress.setVisibility(View.VISIBLE);
            } else {
                iv_watched_progress.setVisibility(View.GONE);
            }
        } else {
            iv_watched_progress.setVisibility(View.GONE);
        }

        if (generalSetting.is_watched_percentage_display.equalsIgnoreCase("1")) {
            // Same rule for the label, except "0" also hides it; "7" shows "7%".
            if(rowItem.watched_percentage != null && !rowItem.watched_percentage.isEmpty() && !rowItem.watched_percentage.equals("0") && rowItem.watched_percentage.length() < 3){
                txt_donutpb.setText(Integer.parseInt(rowItem.watched_percentage) + "%");
                txt_donutpb.setVisibility(View.VISIBLE);
            } else {
                txt_donutpb.setText("");
                txt_donutpb.setVisibility(View.GONE);
            }
        }
        else {
            txt_donutpb.setVisibility(View.GONE);
        }

        // This runs after the percentage checks above. Whenever the duration is not zero and the
        // percentage display is on, it sets txt_donutpb back to VISIBLE, so it overrides the hiding done there.
        durationVisibily(rowItem);

        // The title is limited to two lines in both branches; only the description's visibility
        // depends on the setting.
        if (!courseData.general_settings.is_post_desc_display_listscreen.equals("1")) {

            txt_chapter_title.setMaxLines(2);
            txt_chapter_description.setVisibility(View.GONE);
        } else {
            txt_chapter_description.setVisibility(View.VISIBLE);
            // to make the description shown with low opacity and default weight
            txt_chapter_description.setTypeface(Typeface.DEFAULT);
            txt_chapter_description.setAlpha(0.5f);
            txt_chapter_title.setMaxLines(2);

        }

        //Set visibility view counts
        rlv_userViews.setVisibility(View.GONE);
        llv_property.setVisibility(View.GONE);

        //Image and GIF files that are not Page or Property are treated as Download type
        String type = new String();
        // Page and Property keep their type; any other item whose video is an image or GIF becomes
        // "Download", and video_type is overwritten on the item itself. For example, an item of
        // type "Youtube" with video "a.png" is stored as "Download" from then on.
        if (rowItem.video_type.equals("Page") || rowItem.video_type.equals("Property")){
            type = rowItem.video_type;
        }
        else if (FileUtils.isFileImage(rowItem.video) || FileUtils.isFileGIFImage(rowItem.video)) {
            rowItem.video_type = "Download";
            type = "Download";
        } else {
            type = rowItem.video_type;
        }

        // Youtube only sets the icon and keeps the duration state from the earlier
        // durationVisibily call; Vimeo, Wistia and Stream run it again. Unknown types hit default
        // and change nothing.
        switch (type) {
            case "Youtube":
                ic_chapter_play.setText(R.string.icon_video_inner_filled);
                break;

            case "Vimeo":
                ic_chapter_play.setText(R.string.icon_video_inner_filled);
                durationVisibily(rowItem);
                break;

            case "Wistia":
                ic_chapter_play.setText(R.string.icon_video_inner_filled);
                durationVisibily(rowItem);
                break;

            case "Stream":
                ic_chapter_play.setText(R.string.icon_video_inner_filled);
                durationVisibily(rowItem);
                break;

            case "Download":
                // Image and GIF downloads skip this branch and lose the icon, duration and
                // progress views.
                if (!FileUtils.isFileImage(rowItem.video) && !FileUtils.isFileGIFImage(rowItem.video)) {
                    String result = "";
                    // The last path segment is used as the local file name, e.g. "files/guide.pdf"
                    // gives "guide.pdf".
                    String[] videoPath = rowItem.video.split("/");
                    if (rowItem.video.endsWith(".pdf")) {
                        result = FileUtils.isFileExist(videoPath[videoPath.length-1], pdfPath);
                        iv_watched_progress.setVisibility(View.GONE);
                        txt_chapter_duration.setVisibility(View.GONE);
                        txt_donutpb.setVisibility(View.GONE);
                    } else {
                        result = FileUtils.isFileExist(videoPath[videoPath.length-1], root);
                        durationVisibily(rowItem);
                    }
                    // The icon depends only on the .pdf extension in both branches: PDFs get no
                    // icon and other files get the play icon, whether or not the file was found.
                    if (TextUtils.isEmpty(result)) {
                        if (rowItem.video.endsWith(".pdf")) {
                            ic_chapter_play.setText("");
                        } else {
                            ic_chapter_play.setText(R.string.icon_video_inner_filled);
                        }
                    } else {
                        if (rowItem.video.endsWith(".pdf")) {
                            ic_chapter_play.setText("");
                        } else {
                            ic_chapter_play.setText(R.string.icon_video_inner_filled);
                        }
                    }
                } else {
                    ic_chapter_play.setText("");
                    iv_watched_progress.setVisibility(View.GONE);
                    txt_chapter_duration.setVisibility(View.GONE);
                    txt_donutpb.setVisibility(View.GONE);
                }
                break;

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
            default:
                break;
        }

        //icon for new_chapter is set as INVISIBLE and watched icon as GONE
        ic_new_chapter.setVisibility(View.INVISIBLE);
        ic_watched.setVisibility(View.GONE);

        // Only is_new == 1 with is_watched false shows the badge. The other three cases keep it
        // INVISIBLE, which still reserves its space in the layout, unlike GONE.
        if (rowItem.is_new == 1 && !rowItem.is_watched) {
            ic_new_chapter.setVisibility(View.VISIBLE);
        } else if (rowItem.is_new == 0 && rowItem.is_watched) {
            ic_new_chapter.setVisibility(View.INVISIBLE);
        } else if (rowItem.is_new == 1 && rowItem.is_watched) {
            ic_new_chapter.setVisibility(View.INVISIBLE);
        } else if (rowItem.is_new == 0 && !rowItem.is_watched) {
            ic_new_chapter.setVisibility(View.INVISIBLE);
        }

        txt_favoritecount.setText(rowItem.fav_count);
        txt_likecount.setText(rowItem.likes_count);
        txt_commentcount.setText(rowItem.comments_count);

        // All six counter views hide only when favorites, likes and comments are all "0"; if any
        // one is enabled, all six show.
        if (courseData.app_settings.favorites.equals("0") &&
                courseData.app_settings.likes.equals("0") && courseData.app_settings.comments.equals("0")) {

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

        //Check rowItem cover is empty
        if (!rowItem.cover.isEmpty()) {
            Utils.applyImagesToCourseSectionImageView(context, rowItem.cover,
                    img_chapter, width, aspect_height, R.drawable.image_loading_holder);
        } else {
            Glide.with(context)
                    .load("")
                    .into(img_chapter);
            img_chapter.setBackgroundColor(Utils.getRandomHSVColor());
        }

        // On the favorites screen, progress is always hidden and the view count goes to txt_views
        // inside rlv_fav_history. The action icon shows a filled favorite when isFavorited and a
        // delete icon otherwise.
        if (isFavoritesScreen) {
            txt_donutpb.setVisibility(View.GONE);
            iv_watched_progress.setVisibility(View.GONE);
            rlv_fav_history.setVisibility(View.VISIBLE);

            showViewCount(txt_views, rowItem.total_watched, generalSetting);

            ic_action.setTextColor(Color.parseColor(courseData.course.theme.global_settings.header_icon_color));
            if (isFavorited) {
                ic_action.setText(context.getString(R.string.icon_favorite_filled));
            } else {
                ic_action.setText(context.getString(R.string.icon_delete));
            }
        } else {
            // In the normal list, "0" hides the progress views and "100" swaps them for the
            // watched mark. Any other value keeps the state set above.
            if (rowItem.watched_percentage.equals("0")) {
                txt_donutpb.setVisibility(View.GONE);
                iv_watched_progress.setVisibility(View.GONE);
            } else if (rowItem.watched_percentage.equals("100")) {
                txt_donutpb.setVisibility(View.GONE);
                iv_watched_progress.setVisibility(View.GONE);
                ic_watched.setVisibility(View.VISIBLE);
            }
            showViewCount(txt_views_new, rowItem.total_watched, generalSetting);
            rlv_fav_history.setVisibility(View.GONE);
        }

        // Whichever icon is showing, a tap reports OnDeleteClick with this row's item and
        // position.
        ic_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListner.OnDeleteClick(rowItem, position);
            }
        });

        // nextSequence is below chapterData.size() for every row except the last, e.g. with 5
        // rows, position 4 gives 5 and skips the second enableClick. When that second call runs,
        // it replaces the first listener, so a click reports Utils.sequenceposition with this
        // row's item.
        int nextSequence = position+1;
        if (Utils.isSequence == 1) {
            if (rowItem.watched_percentage.equalsIgnoreCase("100")) {
                enableClick(context, position, rowItem, onItemClickListner);
                if(nextSequence >= 0 && nextSequence < chapterData.size()) {
                    enableClick(context, Utils.sequenceposition, rowItem, onItemClickListner);
                }
            } else {
                // Row 0 is always open; any other row opens only when the previous entry is
                // exactly "100". For percentages ["100", "40", "0"], row 1 opens and row 2 is
                // locked.
                if (position == 0) {
                    enableClick(context, position, rowItem, onItemClickListner);
                } else if (chapterData.get(position - 1).watched_percentage.equals("100")) {
                    enableClick(context, position, rowItem, onItemClickListner);
                } else {
                    view_chapteritem_opacity.setVisibility(View.VISIBLE);
                    base_cardView.setOnClickListener(null);
                }
            }
        } else {
            enableClick(context, position, rowItem, onItemClickListner);
        }
    }

    /**
     * Hides the lock overlay and installs the row click. On a click while connected, an item with
     * is_new == 1 has its new status updated by chapter_video_id first; offline, OnItemClick still
     * fires without that update.
     */
    private void enableClick(final Context context, final int position, final ChapterData rowItem, final ChapterAdapter.OnItemClickListner onItemClickListner) {
        view_chapteritem_opacity.setVisibility(View.GONE);
        base_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InternetUtils.isConnected(context)) {
                    if (rowItem.is_new == 1) {
                        UpdateIsNew updateIsNew = new UpdateIsNew();
                        updateIsNew.updateIsNewStatus(context, rowItem.chapter_video_id);
                    }
                }
                onItemClickListner.OnItemClick(rowItem, position);
            }
        });
    }

    /**
     * Shows a count only when is_post_view_count_display is "1"; for example, "12" gives "12 "
     * followed by the localized plural label.
     */
    private void showViewCount(GmTextView view_counts, String total_watched, GeneralSettings generalSetting) {
        if (generalSetting.is_post_view_count_display.equalsIgnoreCase("1")) {
            view_counts.setVisibility(View.VISIBLE);
            // A null, empty or "0" count hides the view. A count
            // of exactly "1" uses the singular label.
            if (total_watched != null && !total_watched.isEmpty() && !total_watched.equalsIgnoreCase("0")) {
                if (total_watched.equalsIgnoreCase("1")) {
                    view_counts.setText(total_watched + " " + localizationData.view);
                } else {
                    view_counts.setText(total_watched + " " + localizationData.views);
                }
            } else {
                view_counts.setVisibility(View.GONE);
            }
        } else {
            view_counts.setVisibility(View.GONE);
        }
    }

    /**
     * Only the exact trimmed strings "0:00" and "0:0" count as zero, so a value such as "00:00" is
     * treated as a real duration and shows the views.
     */
    private void durationVisibily(ChapterData rowItem) {
        //a zero or missing duration hides the progress and duration views; otherwise they are
        // visible and the progress visibility then follows is_watched_percentage_display
        if(rowItem.video_duration == null || rowItem.video_duration.trim().equals("0:00") || rowItem.video_duration.trim().equals("0:0")) {
            iv_watched_progress.setVisibility(View.GONE);
            txt_chapter_duration.setVisibility(View.GONE);
            txt_donutpb.setVisibility(View.GONE);
        } else {
            iv_watched_progress.setVisibility(View.VISIBLE);
            txt_chapter_duration.setVisibility(View.VISIBLE);
            txt_donutpb.setVisibility(bindSetting.is_watched_percentage_display.equalsIgnoreCase("1") ? View.VISIBLE : View.GONE);
            // This reads the GeneralSettings passed to OnBind.
            if(bindSetting.is_watched_percentage_display.equalsIgnoreCase("1")) {
                iv_watched_progress.setVisibility(View.VISIBLE);
            } else {
                iv_watched_progress.setVisibility(View.GONE);
            }
        }
    }
}
