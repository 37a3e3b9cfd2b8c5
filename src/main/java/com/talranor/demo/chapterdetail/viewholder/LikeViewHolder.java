/*
 * Binds one row of a likes list: the constructor finds the views and parses the course settings
 * from the session once, and OnBind fills them from a LikesData. OnBind colors the row from the
 * favs_comments_likes theme, shows the name and time, loads the avatar and lets a tap on it show
 * the user's own picture full screen.
 */
package com.talranor.demo.chapterdetail.viewholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talranor.demo.R;
import com.talranor.demo.chapterdetail.adapter.LikeAdapter;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LikesData;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.CheatSheet;
import com.talranor.demo.widgets.GmTextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class LikeViewHolder extends RecyclerView.ViewHolder {

    private ImageView img_userPic;
    private GmTextView txt_userName, txt_date;
    private LinearLayout llv_likes_favs;

    private CourseData courseData;

    /**
     * Casting the context to AppCompatParent fails for any other context; the course data parsed
     * here is kept for the holder's lifetime, so session changes made later reach only new
     * holders.
     */
    public LikeViewHolder(View itemView, Context context) {
        super(itemView);
        img_userPic = (ImageView) itemView.findViewById(R.id.img_userPic);
        txt_userName = (GmTextView) itemView.findViewById(R.id.txt_userName);
        txt_date = (GmTextView) itemView.findViewById(R.id.txt_date);
        llv_likes_favs = (LinearLayout) itemView.findViewById(R.id.llv_likes_favs);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();

        courseData = gson.fromJson(((AppCompatParent) context).session.getCourseData(), CourseData.class);
    }

    public void OnBind(final Context context, final LikesData rowItem, int position, LikeAdapter.OnItemClickListner onItemClickListner) {

        // Both sides get one ninth of the value Utils.getScreenWidth returns, by integer division:
        // 720 gives 80.
        img_userPic.getLayoutParams().height = Utils.getScreenWidth((Activity) context, "width") / 9;
        img_userPic.getLayoutParams().width = Utils.getScreenWidth((Activity) context, "width") / 9;

        //Background color
        llv_likes_favs.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.favs_comments_likes.
                body_background_color));

        txt_userName.setText(rowItem.name);
        // A malformed theme color makes Color.parseColor throw IllegalArgumentException.
        txt_userName.setTextColor(Color.parseColor(courseData.course.theme.screens.favs_comments_likes.body_text_color));
        CheatSheet.setup(txt_userName, rowItem.name);
        txt_date.setText(rowItem.user_time);
        txt_date.setTextColor(Color.parseColor(courseData.course.theme.screens.favs_comments_likes.body_text_color));

        // Rows without a picture URL use the theme's default profile icon, and no_avatar fills
        // both fallback drawable arguments; a null URL throws here.
        if(!rowItem.profile_picture_url.isEmpty()) {
            Utils.applyBackground(rowItem.profile_picture_url, context, img_userPic, R.drawable.no_avatar,
                    R.drawable.no_avatar);
        } else{
            Utils.applyBackground(courseData.course.theme.screens.my_profile.profile_default_icon, context, img_userPic,
                    R.drawable.no_avatar, R.drawable.no_avatar);
        }

        // The full-screen view opens only when the row has its own picture URL, never for the
        // default icon.
        img_userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!rowItem.profile_picture_url.isEmpty()) {
                    Utils.showFullScreenImage(context, rowItem.profile_picture_url);
                }
            }
        });
    }
}
