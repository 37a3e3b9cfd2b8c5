/*
 * Adapts a list of PushNotificationData for a RecyclerView, where null entries become a loading
 * footer and all other entries become notification rows. Paging works as in the notes list: a
 * scroll listener on a LinearLayoutManager fires OnLoadMoreListener once the end is within two
 * rows, and setLoaded re-arms it. There is no grid span handling here. Selection state lives in
 * selectArray, a list shared with the caller; each bind checks whether the row's item is in it and
 * passes the result to NotificationViewHolder.
 */
package com.talranor.demo.notification.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.common.LoadMoreViewHolder;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.InterestedPropertiesData;
import com.talranor.demo.models.PushNotificationData;
import com.talranor.demo.notification.viewholder.NotificationViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int PENDING_REMOVAL_TIMEOUT = 3000;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    public Context context;
    List<PushNotificationData> itemsPendingRemoval = new ArrayList<>();
    boolean undoOn = true;
    private Handler handler = new Handler();
    HashMap<PushNotificationData, Runnable> pendingRunnables = new HashMap<>();
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private OnItemClickListner onItemClickListner;
    private CourseData courseData;
    private List<PushNotificationData> notificationDatas = new ArrayList<>();
    private int lastVisibleItem, totalItemCount;
    private int visibleThreshold = 2;
    private Runnable pendingRemovalRunnable;
    public List<PushNotificationData> selectArray = new ArrayList<>();


    public NotificationAdapter(Context context,
                               OnItemClickListner onItemClickListner,
                               List<PushNotificationData> notificationDatas,
                               List<PushNotificationData> selectArray,
                               RecyclerView recyclerView) {
        this.context = context;
        this.notificationDatas = notificationDatas;
        // selectArray is shared by reference, so the caller changes which rows show as selected by
        // editing its own list and then notifying the adapter.
        this.selectArray = selectArray;
        this.onItemClickListner = onItemClickListner;
        // The context is cast to both MainActivity and AppCompatParent, so it must be an instance
        // of both, or construction throws ClassCastException.
        courseData = ((MainActivity) context).getGson().fromJson(((AppCompatParent) context).session.getCourseData(), CourseData.class);

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();


                            // Same trigger as the notes list: with 20 items, a last visible
                            // position of 18 fires the callback and 17 does not; loading then
                            // blocks repeats until setLoaded.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                {
                                    if (onLoadMoreListener != null) {
                                        onLoadMoreListener.onLoadMore();
                                    }
                                    loading = true;
                                }
                            }
                        }
                    });

        }
    }

    @Override
    public int getItemViewType(int position) {
        return notificationDatas.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == VIEW_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.adapter_notification, parent, false);
            holder = new NotificationViewHolder(context, view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.adapter_footerloader, parent, false);
            holder = new LoadMoreViewHolder(view);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hold, int position) {
        if (hold instanceof NotificationViewHolder) {
            // Membership uses List.contains, so it relies on PushNotificationData.equals, which
            // falls back to object identity unless that class overrides it; each check is a linear
            // scan of selectArray.
            Boolean isSelected = findItemInTheList(notificationDatas.get(position));
            ((NotificationViewHolder) hold).OnBind(context, notificationDatas.get(position), position, onItemClickListner, isSelected);
        } else if (hold instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) hold).OnBind(context);
        }
    }

    private boolean findItemInTheList(PushNotificationData uri) {
        return selectArray.contains(uri);
    }


    @Override
    public int getItemCount() {
        // A null list reports zero rows rather than throwing.
        return notificationDatas != null ? notificationDatas.size() : 0;
    }

    /**
     * Must be called once each page has loaded; otherwise the scroll listener never asks for more.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Both clear and addAll edit the shared list in place and redraw every row.
     */
    public void clear() {
        notificationDatas.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<PushNotificationData> list) {
        notificationDatas.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * undoOn starts as true and is only stored and returned here; no code in this adapter reads
     * it.
     */
    public void setUndoOn(boolean undoOn) {
        this.undoOn = undoOn;
    }

    public boolean isUndoOn() {
        return undoOn;
    }


    public interface OnLoadMoreListener {

        public abstract void onLoadMore();
    }

    /**
     * OnItemClick gets the row position from the last bind, and onPropertyClicked passes a
     * property along with its position.
     */
    public interface OnItemClickListner {

        public abstract void OnItemClick(int postion);

        public abstract void onPropertyClicked(InterestedPropertiesData propertiesData, int position);
    }

}
