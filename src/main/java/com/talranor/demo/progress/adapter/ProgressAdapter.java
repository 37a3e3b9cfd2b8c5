/*
 * Feeds a RecyclerView with course progress rows and a loading footer, and asks for more data as
 * the user nears the end. Non-null list entries become ProgressHolder rows and null entries become
 * LoadMoreViewHolder footers, so the caller shows the spinner by adding a null entry. A scroll
 * listener fires OnLoadMoreListener once and then stays quiet until setLoaded is called. clear and
 * addAll edit the list in place and redraw every row.
 */
package com.talranor.demo.progress.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.common.LoadMoreViewHolder;
import com.talranor.demo.models.SubCourseData;
import com.talranor.demo.progress.viewholder.ProgressHolder;

import java.util.List;

public class ProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    private OnItemClickListner onItemClickListner;
    /**
     * Held by reference, not copied, so clear and addAll also change the list the caller passed
     * in.
     */
    private List<SubCourseData> courseDatas;
    private final int VIEW_ITEM = 1, VIEW_LOADING = 0;
    private int lastVisibleItem, totalItemCount;
    /**
     * Rows left before the end that trigger a load: with 10 items and last visible index 8, 10 <=
     * 8 + 2 fires it.
     */
    private int visibleThreshold = 2;
    /**
     * Set true when a load is requested and cleared only by setLoaded, which stops a request on
     * every scroll event.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public ProgressAdapter(Context context, OnItemClickListner onItemClickListner, List<SubCourseData> courseDatas, RecyclerView recyclerView) {
        this.context = context;
        this.onItemClickListner = onItemClickListner;
        this.courseDatas = courseDatas;
        // Other layout managers get no scroll listener, so load-more never fires for them.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so a listener added later gets
                        // no call until setLoaded runs.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return courseDatas.get(position) != null ? VIEW_ITEM : VIEW_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_progress_item, parent, false);
            // The context must be an AppCompatParent activity, because ProgressHolder reads the
            // session and theme colours from it.
            vh = new ProgressHolder(v, (AppCompatParent) context);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_footerloader, parent, false);
            vh = new LoadMoreViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProgressHolder) {
            SubCourseData rowItem = courseDatas.get(position);
            ((ProgressHolder) holder).OnBind(rowItem, position, onItemClickListner, courseDatas.size());
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).OnBind(context);
        }
    }

    @Override
    public int getItemCount() {
        return courseDatas != null ? courseDatas.size() : 0;
    }

    public void setLoaded() {
        loading = false;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnItemClickListner {
        void OnItemClick(int pos);
    }

    public void clear() {
        courseDatas.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<SubCourseData> list) {
        courseDatas.addAll(list);
        notifyDataSetChanged();
    }
}
