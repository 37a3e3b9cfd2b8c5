/*
 * Feeds a RecyclerView with two lists shown back to back: pinned posts first, then course rows.
 * Positions below the pinned list's size map to pinned posts, and later positions map into the
 * course list after subtracting that size. A null entry in the course list becomes a loader footer
 * row. The constructor adds a scroll listener to a LinearLayoutManager that calls
 * OnLoadMoreListener once near the end of the list, then stays quiet until setLoaded is called.
 * Callers append each new page with addAll, and taps from both kinds of row go to one
 * OnItemClickListner.
 */
package com.talranor.demo.course.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talranor.demo.R;
import com.talranor.demo.common.LoadMoreViewHolder;
import com.talranor.demo.course.viewholder.CourseViewHolder;
import com.talranor.demo.course.viewholder.SkickyPostViewHolder;
import com.talranor.demo.models.GeneralSettings;
import com.talranor.demo.models.SkickyPostData;
import com.talranor.demo.models.SubCourseData;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //View types
    private final int VIEW_ITEM = 1;
    /**
     * Any other view type gets the loader footer; in practice that is the 0 returned for a null
     * course entry.
     */
    private final int VIEW_SKICTY = 2;

    private OnItemClickListner onItemClickListner;
    /**
     * Course rows, which may hold null entries that render as loader footers; its size plus the
     * pinned list's size is the item count.
     */
    private List<SubCourseData> courseDatas;
    /**
     * Pinned posts, always placed before the courses; this list must be non-null because its size
     * is read unconditionally.
     */
    private List<SkickyPostData> skickyPostDatas;
    public Context context;
    private GeneralSettings fGeneralSettings;

    //For pagination
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment onLoadMore fires until setLoaded is called, so scrolling in between
     * cannot request another page.
     */
    private boolean loading;
    /**
     * Number of items that may still be below the last visible one when the next page is
     * requested.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;

    /**
     * The RecyclerView must already have its layout manager set; if that manager is not a
     * LinearLayoutManager, no pagination listener is added.
     */
    public CourseAdapter(Context context,
                         OnItemClickListner onItemClickListner,
                         List<SubCourseData> courseDatas,
                         List<SkickyPostData> skickyPostDatas,
                         RecyclerView recyclerView, GeneralSettings fGeneralSettings) {

        this.context = context;
        this.onItemClickListner = onItemClickListner;
        this.courseDatas = courseDatas;
        this.skickyPostDatas = skickyPostDatas;
        this.fGeneralSettings = fGeneralSettings;

        //For pagination
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items and the last visible index at 18, 20 <= 18 + 2 holds,
                    // so the next page is requested.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so pagination stays blocked
                        // until setLoaded is called.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 2 pinned posts, positions 0 and 1 are pinned, and position 3 maps to
        // course index 1.
        if ((skickyPostDatas.size() != 0)) {
            if (skickyPostDatas.size() > position) {
                return VIEW_SKICTY;
            }
            position = position - skickyPostDatas.size();
        }

        // A null course entry returns type 0, which onCreateViewHolder turns into the loader
        // footer.
        if (courseDatas.get(position) != null) {
            return VIEW_ITEM;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_course_item, parent, false);
            viewHolder = new CourseViewHolder(v, context);
        } else if (viewType == VIEW_SKICTY) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sticky_post, parent, false);
            viewHolder = new SkickyPostViewHolder(v, context);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_footerloader, parent, false);
            viewHolder = new LoadMoreViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CourseViewHolder) {
            SubCourseData rowData;

            // Removes the pinned offset to reach the course index; the holder still gets the
            // adapter position and the combined count.
            rowData = courseDatas.get(position - skickyPostDatas.size());
            ((CourseViewHolder) holder).OnBind(rowData, position, onItemClickListner, courseDatas.size() + skickyPostDatas.size(), fGeneralSettings);

        } else if (holder instanceof SkickyPostViewHolder) {
            // Pinned posts occupy the first positions, so the adapter position is their list
            // index.
            SkickyPostData rowData = skickyPostDatas.get(position);
            ((SkickyPostViewHolder) holder).OnBind(rowData, onItemClickListner, position);

        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).OnBind(context);
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero when the course list is null, whatever the pinned list holds.
        return courseDatas != null ? courseDatas.size() + skickyPostDatas.size() : 0;
    }

    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Empties only the courses; pinned posts stay at the top.
     */
    public void clear() {
        courseDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends the page and redraws the whole list; setLoaded must still be called to allow the
     * next page.
     */
    public void addAll(List<SubCourseData> newCourseAdaptersList) {
        courseDatas.addAll(newCourseAdaptersList);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position passed here is an adapter position, with the pinned posts counted in.
     */
    public interface OnItemClickListner {
        void OnItemClick(int position);

        void OnShareClicked(int position);

        void showAlertDialogForWebView(int position);

        void navigateToBrowser(String string);

        void OnActionBtnClick(String url);
    }
}
