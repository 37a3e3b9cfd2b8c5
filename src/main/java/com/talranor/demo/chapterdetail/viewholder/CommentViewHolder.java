/*
 * Binds one comment row of a RecyclerView: the constructor finds the row's views and parses the
 * course settings from the session once, and OnBind fills those views from a CommentData on every
 * bind. OnBind takes its colors from the course theme. It shows edit, delete and a
 * pending-approval label only on the comment whose id matches the given commentId. It shows a
 * read-only rating bar only when the course enables ratings and the row has a nonzero rating. Edit
 * and delete taps go back to the adapter's listener with the bound position.
 */
package com.talranor.demo.chapterdetail.viewholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.talranor.demo.R;
import com.talranor.demo.chapterdetail.CommentsHandlingDialog;
import com.talranor.demo.chapterdetail.adapter.CommentAdapter;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CommentData;
import com.talranor.demo.models.CourseData;
import org.apache.commons.lang3.StringEscapeUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.CheatSheet;
import com.talranor.demo.widgets.GmTextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout rlv_comments_root;
    private ImageView img_userPic;
    private GmTextView txt_userName, ic_edit, ic_delete, txt_date, txt_comment, txt_approval;
    private RatingBar ratingBar;

    private CourseData courseData;
    private ChapterData chapterData;
    private CommentData userCommentData;
    private int color_dark, color_light;
    private View view_comments;

    /**
     * The context must be an AppCompatParent, because its session supplies the course JSON; any
     * other context throws ClassCastException at the cast below.
     */
    public CommentViewHolder(final View itemView, Context context, ChapterData chapterData) {
        super(itemView);
        rlv_comments_root = (RelativeLayout) itemView.findViewById(R.id.rlv_comments_root);
        img_userPic = (ImageView) itemView.findViewById(R.id.img_userPic);
        txt_userName = (GmTextView) itemView.findViewById(R.id.txt_userName);
        ic_edit = (GmTextView) itemView.findViewById(R.id.ic_edit);
        ic_delete = (GmTextView) itemView.findViewById(R.id.ic_delete);
        txt_date = (GmTextView) itemView.findViewById(R.id.txt_date);
        txt_comment = (GmTextView) itemView.findViewById(R.id.txt_comment);
        ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
        view_comments = itemView.findViewById(R.id.view_comments);
        txt_approval = (GmTextView) itemView.findViewById(R.id.txt_approval);

        // The course JSON is parsed once per holder and kept in courseData, so a later change in
        // the session reaches only holders created after it.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();

        courseData = gson.fromJson(((AppCompatParent) context).session.getCourseData(), CourseData.class);
        this.chapterData = chapterData;

    }

    public void OnBind(final Context context, final CommentData rowItem, final int position, final CommentAdapter.OnItemClickListner onItemClickListner,
                       CommentsHandlingDialog.CommunicateToActivity communicateToActivity, Boolean userHasCommented, final String commentId,
                       Boolean isAlternate, int length) {

        // The avatar is made square at one ninth of the value Utils.getScreenWidth returns, using
        // integer division; for 1080 that is 120 on each side.
        img_userPic.getLayoutParams().height = Utils.getScreenWidth((Activity) context, "width") / 9;
        img_userPic.getLayoutParams().width = Utils.getScreenWidth((Activity) context, "width") / 9;

        // On an alternate row that is the last of length items, view_comments is made invisible
        // but keeps its layout space; every other row shows it again, which matters because
        // holders are reused.
        if (isAlternate && position == length - 1) {
            view_comments.setVisibility(View.INVISIBLE);
        } else {
            view_comments.setVisibility(View.VISIBLE);
        }

        txt_userName.setText(rowItem.name);
        CheatSheet.setup(txt_userName, rowItem.name);
        // unescapeJava turns stored escape sequences, such as a backslash followed by n, into the
        // real characters before display.
        txt_comment.setText(StringEscapeUtils.unescapeJava(rowItem.comment));

        // INVISIBLE keeps the date's space, so the row lays out the same whether or not the
        // setting is "1"; the text is still set below in both cases.
        if(courseData.general_settings.is_comment_datetime_display.equalsIgnoreCase("1")){
            txt_date.setVisibility(View.VISIBLE);
        } else {
            txt_date.setVisibility(View.INVISIBLE);
        }

        txt_date.setText(rowItem.user_time);

        // Color.parseColor throws IllegalArgumentException on a malformed color string, so every
        // theme color read in this method must be well formed.
        ic_edit.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        ic_delete.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));

        // Alternate rows take their text color from the chapter_details theme and their background
        // from alternative_row_background_color; normal rows take both from favs_comments_likes.
        if(isAlternate){
            rlv_comments_root.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.favs_comments_likes.alternative_row_background_color));
            txt_userName.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_text_color));
            txt_comment.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_text_color));
            txt_date.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_text_color));
        } else {
            txt_userName.setTextColor(Color.parseColor(courseData.course.theme.screens.favs_comments_likes.body_text_color));
            txt_comment.setTextColor(Color.parseColor(courseData.course.theme.screens.favs_comments_likes.body_text_color));
            txt_date.setTextColor(Color.parseColor(courseData.course.theme.screens.favs_comments_likes.body_text_color));
            rlv_comments_root.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.favs_comments_likes.body_background_color));
        }

        color_dark = context.getResources().getColor(R.color.rating_bar_dark);
        color_light = context.getResources().getColor(R.color.rating_bar_light);

        // Every branch sets all three of edit, delete and approval visibility, so a reused holder
        // never keeps controls from an earlier row; TextUtils.equals counts two nulls as equal.
        if(userHasCommented) {
            // only the current user's own comment can be edited or deleted
            if (TextUtils.equals(rowItem.comment_id, commentId)) {
                ic_edit.setVisibility(View.VISIBLE);
                ic_delete.setVisibility(View.VISIBLE);
                userCommentData = rowItem;

                // Either status text shows the label, compared ignoring case; approval_status must
                // be non-null here or equalsIgnoreCase throws.
                if (rowItem.approval_status.equalsIgnoreCase("pending for approval") || rowItem.approval_status.equalsIgnoreCase("pending")) {
                    txt_approval.setVisibility(View.VISIBLE);
                } else {
                    txt_approval.setVisibility(View.GONE);
                }

            } else {
                ic_edit.setVisibility(View.GONE);
                ic_delete.setVisibility(View.GONE);
                txt_approval.setVisibility(View.GONE);
            }
        } else {
            ic_edit.setVisibility(View.GONE);
            ic_delete.setVisibility(View.GONE);
            txt_approval.setVisibility(View.GONE);
        }

        // An empty picture URL falls back to the theme's default profile icon; no_avatar fills
        // both fallback drawable arguments, and the URL must be non-null.
        if(!rowItem.profile_picture_url.isEmpty()) {
            Utils.applyBackground(rowItem.profile_picture_url, context, img_userPic, R.drawable.no_avatar,
                    R.drawable.no_avatar);
        } else{
            Utils.applyBackground(courseData.course.theme.screens.my_profile.profile_default_icon, context, img_userPic,
                    R.drawable.no_avatar, R.drawable.no_avatar);
        }

        // The listener captures the position from this bind, and each bind replaces it, so a tap
        // always reports the latest bound position.
        ic_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListner.OnCommentUpdateItemClick(position);
            }
        });

        ic_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListner.OnCommentDeleteItemClick(position);
            }
        });

        // The bar is hidden when the rating is exactly "0" or "0.0", or when app_settings.ratings
        // is not "1"; a string such as "0.00" passes this test and shows zero stars.
        if((rowItem.rating.equals("0") || rowItem.rating.equals("0.0")) || !courseData.app_settings.ratings.equals("1")) {
            ratingBar.setVisibility(View.GONE);
        } else {
            ratingBar.setVisibility(View.VISIBLE);
            doRating(rowItem.rating);
        }

        // The progress drawable must be a LayerDrawable. Layers 2 and 1, progress and secondary
        // progress, are tinted dark and layer 0, the background, light. This runs even while the
        // bar is hidden.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(color_dark, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(color_dark, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(color_light, PorterDuff.Mode.SRC_ATOP);

        // Only the row's own picture opens full screen; tapping the theme's default icon does
        // nothing.
        img_userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!rowItem.profile_picture_url.isEmpty()) {
                    Utils.showFullScreenImage(context, rowItem.profile_picture_url);
                }
            }
        });
    }

    /**
     * Rounds the rating up to a whole star, so "3.2" gives 4 and "4.0" gives 4; a non-numeric
     * string throws NumberFormatException, and indicator mode stops the user changing the value.
     */
    private void doRating(String rating) {
        int ratingValue = (int) Math.ceil(Double.parseDouble(rating));

        ratingBar.setRating(ratingValue);
        ratingBar.setIsIndicator(true);
    }
}
