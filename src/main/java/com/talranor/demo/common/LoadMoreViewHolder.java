/*
 * View holder for a loading row at the end of a list. On bind, its layout is sized to the screen
 * width and centered, and its progress spinner is tinted with the icon color from the course theme
 * stored in the session. Course data is read and parsed again on each bind.
 */
package com.talranor.demo.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.talranor.demo.R;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    private LinearLayout base_layout;
    private ProgressBar progressBar;
    private View view;
    public LoadMoreViewHolder(View view) {
        super(view);
        this.view = view;
        // The item layout must provide base_layout and progressBar, which OnBind uses.
        base_layout = (LinearLayout)view.findViewById(R.id.base_layout);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
    }

    /**
     * mContext must be an Activity because it is cast for the screen-width lookup; the session
     * must hold course data whose course.theme.global_settings.icon_color is a string
     * Color.parseColor accepts, such as #FF5722.
     */
    public void OnBind(Context mContext){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getScreenWidth((Activity) mContext,"width"),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity= Gravity.CENTER_HORIZONTAL;
        base_layout.setLayoutParams(params);
        Session session = new Session(mContext);
        CourseData courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        // SRC_IN keeps the spinner's shape and replaces its color with the theme color.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_IN);
    }
    /**
     * Method for Global date format
     */
    public Gson getGson() {
        // Fresh Gson with the shared date pattern; used here only to parse the course data.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();
        return gson;
    }

}
