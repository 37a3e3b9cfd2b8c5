/*
 * Holds the views of one RecyclerView menu row and fills them for a given model. The constructor
 * looks up the child views once. OnBind creates a Session, parses the course theme from it and
 * applies its colours. It then sets the icon and label, shows the notification badge only when it
 * applies, and wires the click to the listener. Because OnBind re-reads the session on every call,
 * theme and badge changes in the session appear the next time a row is bound.
 */
package com.talranor.demo.slidingmenu.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.session.Session;
import com.talranor.demo.slidingmenu.interfaces.MenuClickListner;
import com.talranor.demo.slidingmenu.model.SlidingMenuModel;
import com.talranor.demo.widgets.ByjiFontIcons;
import com.talranor.demo.widgets.GmTextView;

/**
 * Each item row in the RecyclerView is binded here
 */
public class SlidingMenuViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout row_base, ll_menu_item;
    private ByjiFontIcons menuIcon;
    private GmTextView menuName, lblNotificationCount;
    private Context context;
    private CourseData courseData;
    private Session session;

    /**
     * The context is stored for OnBind, which casts it to ByjiBase. Passing any other Context type
     * makes binding throw.
     */
    public SlidingMenuViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        menuIcon = (ByjiFontIcons) itemView.findViewById(R.id.menuIcon);
        menuName = (GmTextView) itemView.findViewById(R.id.menuName);
        row_base = (LinearLayout) itemView.findViewById(R.id.row_base);
        lblNotificationCount = (GmTextView) itemView.findViewById(R.id.lblNotificationCount);
        ll_menu_item = (LinearLayout) itemView.findViewById(R.id.ll_menu_item);
    }

    public void OnBind(final SlidingMenuModel model, final MenuClickListner listner, final int position) {
        // The session and theme are rebuilt on every bind instead of once, so each bind pays a
        // JSON parse but sees the current stored values.
        session = new Session(context);
        courseData = ((ByjiBase) context).getGson().fromJson(session.getCourseData(), CourseData.class);
        // Color.parseColor throws on a colour string it cannot read, which stops the bind.
        row_base.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.menu.body_background_color));
        ll_menu_item.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.menu.body_background_color));
        menuName.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.body_text_color));
        menuIcon.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
        menuIcon.setText(model.getmFont());
        menuName.setText(model.getmName());

        // If getmFont is null, this call throws. The badge is shown only for the notification
        // icon, matched ignoring case, with a count that is neither empty nor "0". All other cases
        // set it to GONE, so a reused row loses an old badge.
        if (model.getmFont().equalsIgnoreCase(context.getString(R.string.icon_notification_filled))) {
            if (!TextUtils.isEmpty(session.getBAdgeCount()) && !session.getBAdgeCount().equalsIgnoreCase("0")) {
                lblNotificationCount.setVisibility(View.VISIBLE);
                lblNotificationCount.setText(session.getBAdgeCount());
            } else {
                lblNotificationCount.setVisibility(View.GONE);
            }
        } else {
            lblNotificationCount.setVisibility(View.GONE);
        }


        // The listener is replaced on each bind so the captured position and model match what the
        // row now shows.
        row_base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listner.OnMenuClickListner(view, position, model.getmFont());
            }
        });
    }

}
