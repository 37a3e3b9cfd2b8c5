/*
 * Shows one chapter as a grid card, styled with theme colours taken from the course data stored in
 * the session. The constructor finds the views, parses the course JSON once per holder and tints
 * the new and watched badges. OnBind then sizes the card and sets the title, duration, progress
 * and a type icon from the ChapterData. It also loads the cover with Glide and wires the tap and
 * delete callbacks to the adapter's OnItemClickListner. durationVisibily is the shared rule for
 * showing the duration label.
 */
package com.talranor.demo.chapter.viewholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talranor.demo.R;
import com.talranor.demo.buisness.UpdateIsNew;
import com.talranor.demo.chapter.adapter.ChapterAdapter;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.GmTextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ChapterGridViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout base_layout;
    private CardView base_cardView;
    private ImageView img_chapter;
    private GmTextView txt_chapter_title;
    private TextView txt_donutpb;
    private GmTextView ic_chapter_play;
    private GmTextView txt_chapter_duration;
    private GmTextView ic_watched;
    private GmTextView ic_new_chapter;
    private GmTextView ic_delete;
    /**
     * Both paths come from FileUtils.getRootFolderPath; root is searched for downloaded videos and
     * pdfPath for PDFs.
     */
    private String root, pdfPath;
    private int width,aspect_height;
    private com.talranor.demo.models.CourseData courseData;

    public ChapterGridViewHolder(View itemView, Context context) {
        super(itemView);

        base_layout = itemView.findViewById(R.id.base_layout);
        base_cardView = itemView.findViewById(R.id.base_cardView);
        img_chapter = itemView.findViewById(R.id.img_chapter);
        txt_donutpb = itemView.findViewById(R.id.txt_donutpb);
        ic_chapter_play = itemView.findViewById(R.id.ic_chapter_play);
        txt_chapter_duration = itemView.findViewById(R.id.txt_chapter_duration);
        txt_chapter_title = itemView.findViewById(R.id.txt_chapter_title);
        ic_watched = itemView.findViewById(R.id.ic_watched);
        ic_new_chapter = itemView.findViewById(R.id.ic_new_chapter);
        ic_delete = itemView.findViewById(R.id.ic_delete);
        // Dates in the course JSON are parsed with this pattern.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();
        // The context has to be an AppCompatParent, whose session holds the course as JSON; the
        // cast fails for any other context.
        courseData = gson.fromJson(((AppCompatParent)context).session.getCourseData(),CourseData.class);
        ic_new_chapter.setBackgroundResource(R.drawable.blue_circle_bg);
        // The cast requires the background to be a shape drawable; setColor then recolours it with
        // the theme's hex string, and Color.parseColor throws on a malformed value.
        GradientDrawable drawable = (GradientDrawable) ic_new_chapter.getBackground();
        drawable.setColor(Color.parseColor(courseData.course.theme.screens.chapters_list.newly_added_content_icon));
        ic_watched.setTextColor(Color.parseColor(courseData.course.theme.screens.chapters_list.watched_content_icon_tick));
        ic_watched.setBackgroundResource(R.drawable.round_corner_view);
        GradientDrawable drawable1 = (GradientDrawable) ic_watched.getBackground();
        drawable1.setColor(Color.parseColor(courseData.course.theme.screens.chapters_list.watched_content_icon_background));
        root = FileUtils.getRootFolderPath(context);
        pdfPath = FileUtils.getRootFolderPath(context);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int px = displayMetrics.widthPixels;
        float dens = displayMetrics.density;
        // Screen width in dp, and a height for a 1242 by 495 ratio: 1080 px at density 3 gives 360
        // dp, and 360 * 495 / 1242 = 143 after integer division.
        width = Math.round(px / dens);
        aspect_height = ((width * 495)/1242);

    }

    public void OnBind(Context context, final ChapterData rowItem, final int position,
                       final ChapterAdapter.OnItemClickListner onItemClickListner, Boolean isFromChapterDetail, Boolean isFromHistory, Boolean isFromFav) {


        // Inside chapter details, cards sit side by side, so a card gets half the reported width
        // and that width divided by 2.5 as its height, for example 540 by 432 for 1080. Elsewhere
        // the card fills the row and its height equals the reported width. Both branches cast the
        // context to Activity for Utils.getScreenWidth.
        if (isFromChapterDetail){
            base_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            base_cardView.getLayoutParams().height = (int) (Utils.getScreenWidth((Activity) context,"width")/2.5);
            base_cardView.getLayoutParams().width =  Utils.getScreenWidth((Activity) context,"width")/2;
        }else {
            base_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            base_cardView.getLayoutParams().height = Utils.getScreenWidth((Activity) context,"width");
        }

        // Favourites and history use the chapter-list theme colours; every other screen uses the
        // chapter-details colours.
        if (isFromFav || isFromHistory){
            txt_chapter_title.setTextColor(Color.parseColor(courseData.course.theme.screens.chapters_list.body_text_color));
            base_cardView.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapters_list.body_background_color));
        }else {
            txt_chapter_title.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_text_color));
            base_cardView.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_background_color));
        }

        /*chapter title set*/
        txt_chapter_title.setText( rowItem.title);
        txt_chapter_duration.setText( rowItem.video_duration);
        durationVisibily(rowItem);
        // Only one- and two-character values other than "0" are shown, so "45" becomes "45%" while
        // "0" and "100" hide the badge; Integer.parseInt throws on anything that isn't digits.
        if (!rowItem.watched_percentage.equals("0") && rowItem.watched_percentage.length() < 3) {
            int value = Integer.parseInt(rowItem.watched_percentage);
            txt_donutpb.setText(value + "%");
            txt_donutpb.setVisibility(View.VISIBLE);

        } else
            txt_donutpb.setVisibility(View.GONE);
        // An image or GIF stored under any other type is rewritten to "Download" on the
        // ChapterData itself, so the change stays on the shared item for later binds and for the
        // click callback.
        if (!"Page".equals(rowItem.video_type) &&!"Property".equals(rowItem.video_type)){
            if(FileUtils.isFileImage(rowItem.video) || FileUtils.isFileGIFImage(rowItem.video))
                rowItem.video_type = "Download";
        }


        // A null type, or a type not listed below, leaves the icon text as the recycled view last
        // had it.
        if (rowItem.video_type != null) {
            switch (rowItem.video_type) {
                case "Youtube":
                    /*youtube*/
                    ic_chapter_play.setText(R.string.icon_video_inner_filled);
                    break;

                case "Vimeo":
                    /*vimeo*/
                    ic_chapter_play.setText(R.string.icon_video_inner_filled);
                    durationVisibily(rowItem);
                    break;

                case "Wistia":
                    /*wistia*/
                    ic_chapter_play.setText(R.string.icon_video_inner_filled);
                    durationVisibily(rowItem);
                    break;

                case "Stream":
                    /*stream*/
                    ic_chapter_play.setText(R.string.icon_video_inner_filled);
                    durationVisibily(rowItem);
                    break;

                case "Download":
                    // Images get no play icon, duration or progress.
                    if (FileUtils.isFileImage(rowItem.video) || FileUtils.isFileGIFImage(rowItem.video)) {
                        ic_chapter_play.setText("");
                        txt_chapter_duration.setVisibility(View.GONE);
                        txt_donutpb.setVisibility(View.GONE);
                    } else {
                        // The local file is looked up by the last path segment, for example
                        // "media/ch1/intro.mp4" gives "intro.mp4".
                        String videoName[] = rowItem.video.split("/");
                        String video_path;
                        // PDFs are searched in pdfPath and lose the duration and progress labels;
                        // other files are searched in root and follow durationVisibily.
                        if (rowItem.video.endsWith(".pdf")){
                            video_path = FileUtils.isFileExist(videoName[videoName.length - 1],pdfPath);
                            txt_chapter_duration.setVisibility(View.GONE);
                            txt_donutpb.setVisibility(View.GONE);
                        }else {
                            video_path = FileUtils.isFileExist(videoName[videoName.length - 1],root);
                            durationVisibily(rowItem);
                        }

                        // Whether or not a local copy exists, PDFs get no icon and videos get the
                        // play icon.
                        if (TextUtils.isEmpty(video_path)){
                            if (rowItem.video.endsWith(".pdf"))
                                ic_chapter_play.setText("");
                            else
                                ic_chapter_play.setText(R.string.icon_video_inner_filled);
                        }else{
                            if (rowItem.video.endsWith(".pdf"))
                                ic_chapter_play.setText("");
                            else
                                ic_chapter_play.setText(R.string.icon_video_inner_filled);
                        }
                    }
                    break;

                // Page and Property items have no media, so the icon, duration and progress are
                // all hidden.
                case "Property":
                case "Page":
                    ic_chapter_play.setText("");
                    txt_chapter_duration.setVisibility(View.GONE);
                    txt_donutpb.setVisibility(View.GONE);
                    break;

            }
        }

        if (rowItem.is_new == 1){
            ic_new_chapter.setVisibility(View.GONE);
        }else
            ic_new_chapter.setVisibility(View.GONE);

        ic_watched.setVisibility(View.GONE);

        // A non-empty cover is loaded with the same holder image for both loading and failure, and
        // dontAnimate shows it without a transition.
        if (!rowItem.cover.isEmpty()) {
            Glide.with(context).load(rowItem.cover)
                    .placeholder(R.drawable.image_loading_holder).error(R.drawable.image_loading_holder)
                    .dontAnimate().into(img_chapter);
        } else {
            // Loading an empty path replaces any cover left from a recycled item, and a random HSV
            // colour fills the empty card.
            Glide.with(context).load("").into(img_chapter);
            img_chapter.setBackgroundColor(Utils.getRandomHSVColor());
        }

        // From API 21 the selector drawable goes on top as a foreground, which keeps the theme
        // background colour set above; on older versions it replaces that background.
        if (Build.VERSION.SDK_INT >= 21) {
            base_cardView.setForeground((context.getResources().getDrawable(R.drawable.bg_recyclerview)));
        } else {
            base_cardView.setBackground(context.getResources().getDrawable(R.drawable.bg_recyclerview));
        }

        // Favourites opened from history show a white filled-favourite glyph in the delete slot,
        // plain favourites show the slot with its layout text, and other screens hide it.
        if (isFromFav){
            if (isFromHistory){
                ic_delete.setVisibility(View.VISIBLE);
                ic_delete.setText(context.getString(R.string.icon_favorite_filled));
                ic_delete.setTextColor(context.getResources().getColor(R.color.white));
            }else {
                ic_watched.setVisibility(View.GONE);
                ic_delete.setVisibility(View.VISIBLE);
            }
        }else
            ic_delete.setVisibility(View.GONE);


        base_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setEnabled(false); // To prevent from multiple clicks.
                // The new flag is reported only for a new item and only with a connection, and
                // this happens before the item callback runs.
                if (InternetUtils.isConnected(context)){
                    if (rowItem.is_new==1) new UpdateIsNew().updateIsNewStatus(context,rowItem.chapter_video_id);
                }
                // position is the one captured at bind time.
                onItemClickListner.OnItemClick(rowItem,position);
                // The Handler is created on the click's thread and re-enables the card 250 ms
                // later, so taps within that window are ignored.
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        view.setEnabled(true);
                    }
                }, 250);
            }
        });

        ic_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete taps go straight to the listener, with no connection check and no click
                // throttle.
                onItemClickListner.OnDeleteClick(rowItem,position);}
        });

    }

    private void durationVisibily(ChapterData rowItem) {
        // A null duration, or "0:00" or "0:0" after trimming, hides the label.
        if (rowItem.video_duration == null || rowItem.video_duration.trim().equals("0:00")||rowItem.video_duration.trim().equals("0:0")){
            txt_chapter_duration.setVisibility(View.GONE);
        }else
            txt_chapter_duration.setVisibility(View.VISIBLE);
    }

}
