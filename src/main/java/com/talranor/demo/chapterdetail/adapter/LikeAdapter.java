/*
 * Feeds a RecyclerView of likes in which a null list entry stands for a loading footer row. The
 * constructor adds a scroll listener that calls onLoadMore once when the user nears the end of a
 * list whose size is a multiple of 20, and it calls onLoadMore again only after setLoaded. On a
 * grid the footer spans the full row. Like rows use the adapter_lf layout and LikeViewHolder with
 * a single click callback. The caller's list is stored as is, so clear and addAll change it
 * directly.
 */
package com.talranor.demo.chapterdetail.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talranor.demo.R;
import com.talranor.demo.chapterdetail.viewholder.LikeViewHolder;
import com.talranor.demo.common.LoadMoreViewHolder;
import com.talranor.demo.models.LikesData;

import java.util.ArrayList;
import java.util.List;

public class LikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type 1 marks a like row, and type 0 marks the footer drawn for a null entry.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private List<LikesData> likesDatas = new ArrayList<>();

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Stays true between a load request and the owner's setLoaded call.
     */
    private boolean loading;
    /**
     * Example: with 60 items, a load starts once the last visible index is 58 or more, because 60
     * <= 58 + 2.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private OnItemClickListner onItemClickListner;

    public Context context;

    public LikeAdapter(Context context, OnItemClickListner onItemClickListner, List<LikesData> likes_data, RecyclerView recyclerView) {

        this.context = context;
        this.likesDatas = likes_data;
        this.onItemClickListner = onItemClickListner;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // only ask for more when the last page came back full
                    if (totalItemCount > 0 && totalItemCount%20==0) {
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set even with no listener attached, so scrolling stays silent until
                            // setLoaded.
                            loading = true;
                        }
                    }
                }
            });
        }
        // Because GridLayoutManager extends LinearLayoutManager, a grid gets both this lookup and
        // the scroll listener.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

            gridLayoutManager
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // The footer spans all columns, and each like takes one.
                            return getItemViewType(position) == VIEW_PROG ? gridLayoutManager.getSpanCount() : 1;
                        }
                    });
        }
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry selects the footer layout.
        return (likesDatas.get(position) != null ? VIEW_ITEM : VIEW_PROG);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        if (viewType == VIEW_ITEM) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_lf, parent, false);
            holder = new LikeViewHolder(view,context);
        } else {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_footerloader, parent, false);
            holder = new LoadMoreViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // Only like rows are bound; the footer needs no data.
        if(holder instanceof LikeViewHolder) {
            final LikesData data = likesDatas.get(position);
            ((LikeViewHolder) holder).OnBind(context, data, position, onItemClickListner);

        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (likesDatas != null ? likesDatas.size() : 0);
    }

    /**
     * Must follow each loaded page, or the list stops paging.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListner{

        public void OnItemClick(int position);

    }

    /**
     * Empties the caller's list and redraws every row.
     */
    public void clear() {
        likesDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends behind any footer entry left in the list, then redraws every row.
     */
    public void addAll(List<LikesData> summaries) {
        likesDatas.addAll(summaries);
        notifyDataSetChanged();
    }
}
