/*
 * Shows one push-notification row in a RecyclerView and, when the notification carries a property
 * list, a horizontal strip of property prices inside it. The constructor finds the views once,
 * reads the course theme JSON from the hosting activity's session and applies the base text and
 * background colours. `OnBind` then restyles the row from the `PushNotificationData` model and its
 * selection state. It fills the shared `arrInterestedProperties` list from the model's JSON and
 * wires click and scroll listeners that report back through the adapter's `OnItemClickListner`
 * with the row position. The inner adapter renders each parsed property as a price label in the
 * theme's icon colour.
 */
package com.talranor.demo.notification.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.InterestedPropertiesData;
import com.talranor.demo.models.PushNotificationData;
import com.talranor.demo.notification.adapter.NotificationAdapter;
import com.talranor.demo.widgets.ByjiFontIcons;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.HorizontalListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements `OnLongClickListener` so the constructor can attach the holder itself to
 * `root_layout`.
 */
public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

    public GmTextView tv_NotificationTitle;
    public GmTextView tv_NotificationDescription;
    public GmTextView tv_NotificationDuration;
    public GmTextView iv_NotificationDeliveredStatus;
    public Button undo_button;
    public RelativeLayout root_layout;
    public TextView deleted_textview;
    private final View fl_notification_item;
    private ImageView iv_notify_type;
    private FrameLayout checked_frame;
    private ByjiFontIcons tv_selectedIcon;
    private CourseData courseData;
    private HorizontalListView horizontalListView;

    /**
     * One list per holder, reused across binds: `OnBind` clears and refills it, the inner adapter
     * gets this same reference, and the item-click listener indexes it by list position.
     */
    private ArrayList<InterestedPropertiesData> arrInterestedProperties = new ArrayList<>();

    /**
     * The context must be an `AppCompatParent`, because it is cast to one to read the session's
     * course JSON. `Color.parseColor` throws `IllegalArgumentException` if a theme colour string
     * is not a colour it can parse.
     */
    public NotificationViewHolder(Context context, View itemView) {
        super(itemView);
        root_layout = (RelativeLayout) itemView.findViewById(R.id.root_layout);
        root_layout.setOnLongClickListener(this);
        tv_NotificationTitle = (GmTextView) itemView.findViewById(R.id.tv_NotificationTitle);
        tv_NotificationDescription = (GmTextView) itemView.findViewById(R.id.tv_NotificationDescription);
        tv_NotificationDuration = (GmTextView) itemView.findViewById(R.id.tv_NotificationDuration);
        iv_NotificationDeliveredStatus = (GmTextView) itemView.findViewById(R.id.iv_NotificationDeliveredStatus);
        undo_button = (Button) itemView.findViewById(R.id.undo_button);
        horizontalListView = (HorizontalListView) itemView.findViewById(R.id.horizontalListView);
        checked_frame = (FrameLayout) itemView.findViewById(R.id.checked_frame);
        deleted_textview = (TextView) itemView.findViewById(R.id.deleted_textview);
        tv_selectedIcon = (ByjiFontIcons) itemView.findViewById(R.id.tv_selectedIcon);
        iv_notify_type = (ImageView) itemView.findViewById(R.id.iv_notify_type);
        fl_notification_item = itemView.findViewById(R.id.fl_notification_item);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Uses the same date pattern as `getGson`, so dates in the course JSON parse the same way
        // in both places.
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");

        courseData = gsonBuilder.create().fromJson(((AppCompatParent) context).session.getCourseData(), CourseData.class);
        tv_NotificationTitle.setTextColor(Color.parseColor(courseData.course.theme.screens.notification_list.body_text_color));
        tv_NotificationDescription.setTextColor(Color.parseColor(courseData.course.theme.screens.notification_list.body_text_color));
        tv_NotificationDuration.setTextColor(Color.parseColor(courseData.course.theme.screens.notification_list.body_text_color));
        root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.notification_list.body_background_color));

    }

    /**
     * Runs on every bind of a recycled holder, so each view property set in one branch is also
     * reset in the other. Otherwise a reused row would keep the previous model's state.
     */
    public void OnBind(final Context context, final PushNotificationData model, final int position, final NotificationAdapter.OnItemClickListner onItemClickListner,
                       Boolean isSelected) {
        // `isSelected` is a boxed `Boolean`, so a null argument throws `NullPointerException` on
        // unboxing. When selected, the row and strip are disabled and the check overlay is shown
        // in the global icon colour.
        if (isSelected) {
            root_layout.setEnabled(false);
            horizontalListView.setEnabled(false);
            checked_frame.setVisibility(View.VISIBLE);
            tv_selectedIcon.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        } else {
            root_layout.setEnabled(true);
            horizontalListView.setEnabled(true);
            checked_frame.setVisibility(View.GONE);
        }

        // `target_type` "2" gets the comment icon and any other value the admin icon. The field
        // must be non-null, since `equals` is called on it.
        if (model.target_type.equals("2")) {
            iv_notify_type.setImageResource(R.drawable.comment_notify);
        } else {
            iv_notify_type.setImageResource(R.drawable.admin_notify);
        }
        // An open status of "Y" uses the normal body colour. Any other value uses the alternative
        // row colour, which overrides the colour set in the constructor.
        if (model.notification_open_status.equals("Y")) {
            root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.notification_list.body_background_color));
        } else {
            root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.notification_list.alternative_row_background_color));
        }
        tv_NotificationTitle.setText(model.app_name);
        tv_NotificationDescription.setText(model.notification);
        tv_NotificationDuration.setText(model.sent_date);
        // A status of "Y" shows the ok icon glyph tinted with the tick colour; anything else shows
        // the cancel glyph tinted with the cross colour.
        if (model.notification_status.equals("Y")) {
            iv_NotificationDeliveredStatus.setText(context.getResources().getString(R.string.icon_ok));
            iv_NotificationDeliveredStatus.setTextColor(context.getResources().getColor(R.color.tick));
        } else {
            iv_NotificationDeliveredStatus.setText(context.getResources().getString(R.string.icon_cancel));
            iv_NotificationDeliveredStatus.setTextColor(context.getResources().getColor(R.color.cross));
        }
        // Hidden by default so that a recycled row which showed properties before does not keep
        // showing them for a model that has none.
        horizontalListView.setVisibility(View.GONE);
        if (arrInterestedProperties.size() > 0) {
            arrInterestedProperties.clear();
        }
        // Parses the list only when the filter flag is "Y" and `property_list` is a non-empty
        // string. Each array element is mapped to an `InterestedPropertiesData`, so
        // "[{...},{...}]" yields two entries. If a `JSONException` occurs partway through, the
        // strip stays hidden, but any entries parsed before the error remain in the list.
        if (model.property_search_filter != null && model.property_search_filter.equals("Y") && model.property_list != null && !model.property_list.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(model.property_list);
                for (int i = 0; i < jsonArray.length(); i++) {
                    InterestedPropertiesData data = getGson().fromJson(jsonArray.getJSONObject(i)
                            .toString(), InterestedPropertiesData.class);
                    arrInterestedProperties.add(data);
                }
                if (arrInterestedProperties.size() > 0) {
                    horizontalListView.setVisibility(View.VISIBLE);
                    horizontalListView.setAdapter(new InterestedProperties(context, arrInterestedProperties));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // While the strip scrolls, the parent is asked not to intercept touches, so the vertical
        // list does not take over a horizontal swipe. When scrolling goes idle, interception is
        // allowed again.
        horizontalListView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(ScrollState scrollState) {
                ViewParent parent = horizontalListView.getParent();

                if (scrollState == ScrollState.SCROLL_STATE_IDLE) {
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    // Re-enables the strip during a scroll only for rows that are not selected;
                    // selected rows stay disabled.
                    if (!isSelected) {
                        horizontalListView.setEnabled(true);
                    }
                    horizontalListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
                }
            }
        });
        // `pos` indexes the shared `arrInterestedProperties`, and `position` is the row's adapter
        // position captured at bind time. The row is disabled around the callback and re-enabled
        // after it returns.
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                root_layout.setEnabled(false);
                onItemClickListner.onPropertyClicked(arrInterestedProperties.get(pos), position);
                root_layout.setEnabled(true);
            }
        });

        // For `screen_id` "33" the row switches to the body background colour before the click is
        // reported. For other screen ids only the listener is called.
        root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.screen_id != null && !model.screen_id.isEmpty() && model.screen_id.equals("33")) {
                    root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.notification_list.body_background_color));
                }
                onItemClickListner.OnItemClick(position);
            }
        });

    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    /**
     * Builds a new Gson on every call, including once per array element in the `OnBind` loop.
     */
    protected Gson getGson() {

        GsonBuilder g = new GsonBuilder();
        g.setDateFormat("M/d/yy hh:mm a");
        return g.create();
    }

    /**
     * List adapter for the horizontal strip: one row per parsed property, showing only its price.
     */
    private class InterestedProperties extends BaseAdapter {

        SparseArray<viewHolder> holderMap = new SparseArray<>();
        ArrayList<InterestedPropertiesData> arrInterestedProperties = new ArrayList<>();
        Context context;
        LayoutInflater inflater;
        viewHolder holder;

        /**
         * Keeps the list reference passed in rather than a copy, so it sees the holder's later
         * `clear()` and refills.
         */
        InterestedProperties(Context context, ArrayList<InterestedPropertiesData> arrInterestedProperties) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrInterestedProperties = arrInterestedProperties;

        }

        @Override
        public int getCount() {
            return arrInterestedProperties.size();
        }

        @Override
        public Object getItem(int position) {
            return arrInterestedProperties.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh holder is created every call; when a view is recycled it is replaced by the
            // holder stored in that view's tag.
            holder = new viewHolder();
            if (convertView == null) {
                // Inflated with a null parent, so the row's root layout params from XML are not
                // applied.
                convertView = inflater.inflate(R.layout.row_interested_properties, null);
                holder.tv_price = (GmTextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
                int holderPosition = holderMap.indexOfValue(holder);
                if (holderPosition >= 0) {
                    holderMap.remove(holderPosition);
                }
            }

            final InterestedPropertiesData data = arrInterestedProperties.get(position);
            holder.tv_price.setText(data.price);
            holder.tv_price.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
            return convertView;
        }

        class viewHolder {
            GmTextView tv_price;
        }
    }
}
