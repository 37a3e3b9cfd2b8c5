/*
 * Backs a list-style sliding menu, turning each SlidingMenuModel into a themed row. The
 * constructor parses the course theme once from the session JSON, and getView applies its colours
 * to every row it inflates or reuses. A row whose icon text matches the notification icon also
 * shows the session badge count. Clicks on a row go to the MenuClickListner with the row's
 * position and icon text. list_holderMap records which holder is currently showing which position,
 * and getView updates it as rows are recycled.
 */
package com.talranor.demo.slidingmenu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.session.Session;
import com.talranor.demo.slidingmenu.interfaces.MenuClickListner;
import com.talranor.demo.slidingmenu.model.SlidingMenuModel;
import com.talranor.demo.widgets.ByjiFontIcons;
import com.talranor.demo.widgets.GmTextView;

import java.util.ArrayList;

/**
 * Adapter for display menu contents
 */
public class MenuAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SlidingMenuModel> models = new ArrayList<>();
    private ViewHolder holder;
    /**
     * Maps each position to the holder now showing it. A recycled holder is removed from its old
     * key before being stored under its new one, so one holder object is never filed under two
     * positions.
     */
    SparseArray<ViewHolder> list_holderMap = new SparseArray<>();
    private MenuClickListner clickListner;
    private Session session;
    private CourseData courseData;

    /**
     * The context is cast to ByjiBase to reach its Gson instance, so it must be one or the cast
     * throws. The theme is parsed only here, so theme changes saved to the session later are not
     * seen by this adapter.
     */
    public MenuAdapter(Context context, MenuClickListner clickListner, ArrayList<SlidingMenuModel> models) {
        this.context = context;
        this.models = models;
        this.clickListner = clickListner;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        session = new Session(context);
        courseData = ((ByjiBase) context).getGson().fromJson(session.getCourseData(), CourseData.class);
    }

    public class ViewHolder {
        private LinearLayout row_base, ll_menu_item, ll_item;
        private ByjiFontIcons menuIcon;
        private GmTextView menuName, lblNotificationCount;
        private Drawable ll_itemBackground;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_sliding_menu, null);
            holder.menuIcon = (ByjiFontIcons) convertView.findViewById(R.id.menuIcon);
            holder.menuName = (GmTextView) convertView.findViewById(R.id.menuName);
            holder.row_base = (LinearLayout) convertView.findViewById(R.id.row_base);
            holder.lblNotificationCount = (GmTextView) convertView.findViewById(R.id.lblNotificationCount);
            holder.ll_menu_item = (LinearLayout) convertView.findViewById(R.id.ll_menu_item);
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            // The original background is saved at inflation because the last row clears it. A view
            // reused at another position needs it back.
            holder.ll_itemBackground = holder.ll_item.getBackground();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // indexOfValue matches this exact holder object, so only the entry left over from the
            // view's previous position is dropped.
            int mapIndex = list_holderMap.indexOfValue(holder);
            if (mapIndex >= 0)
                list_holderMap.removeAt(mapIndex);
        }

        // Only the final row has no ll_item background. With 5 models, position 4 gets null and
        // positions 0 to 3 get the saved drawable.
        if (position == models.size() - 1) {
            holder.ll_item.setBackground(null);
        } else {
            holder.ll_item.setBackground(holder.ll_itemBackground);
        }
        list_holderMap.put(position, holder);
        final SlidingMenuModel model = models.get(position);
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so each
        // theme colour must be a form such as "#RRGGBB".
        holder.row_base.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.menu.body_background_color));
        holder.ll_menu_item.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.menu.body_background_color));
        holder.menuName.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.body_text_color));
        holder.menuIcon.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
        holder.menuIcon.setText(model.getmFont());
        holder.menuName.setText(model.getmName());

        // The badge shows only on the notification-icon row, matched ignoring case, and only when
        // the session count is neither empty nor "0". Every other row hides it, so a recycled
        // badge row cannot keep a stale count.
        if (model.getmFont().equalsIgnoreCase(context.getString(R.string.icon_notification_filled))) {
            if (!TextUtils.isEmpty(session.getBAdgeCount()) && !session.getBAdgeCount().equalsIgnoreCase("0")) {
                holder.lblNotificationCount.setVisibility(View.VISIBLE);
                holder.lblNotificationCount.setText(session.getBAdgeCount());
            }else {
                holder.lblNotificationCount.setVisibility(View.GONE);
            }
        }else {
            holder.lblNotificationCount.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, capturing this position and model, so a recycled
        // row reports the position it now shows.
        holder.row_base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListner.OnMenuClickListner(view, position, model.getmFont());
                Log.e("model.getmFont()", String.valueOf(position));
            }
        });
        return convertView;
    }


}
