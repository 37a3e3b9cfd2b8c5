/*
 * Feeds a RecyclerView of favorites in which a null list entry stands for a loading footer row.
 * The constructor adds a scroll listener that requests the next page once when the user nears the
 * end of a list whose size is a multiple of 20, then waits for setLoaded before it requests again.
 * On a grid the footer takes a whole row. Real rows use the adapter_lf layout and
 * FavoritesViewHolder, with one click callback. The caller's list is stored as is, so clear and
 * addAll change it directly.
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
import com.talranor.demo.chapterdetail.viewholder.FavoritesViewHolder;
import com.talranor.demo.common.LoadMoreViewHolder;
import com.talranor.demo.models.FavoriteData;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type 1 marks a favorite row, and type 0 marks the footer shown for a null entry.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private List<FavoriteData> favoriteDatas = new ArrayList<>();

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Guards against repeated load requests; only setLoaded resets it.
     */
    private boolean loading;
    /**
     * Example: with 40 items, a load fires once the last visible index reaches 38, because 40 <=
     * 38 + 2.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private OnItemClickListner onItemClickListner;

    public Context context;

    public FavoritesAdapter(Context context, OnItemClickListner onItemClickListner, List<FavoriteData> favorite_data, RecyclerView recyclerView) {

        this.context = context;
        this.favoriteDatas = favorite_data;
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
                            // Set even without a listener, which keeps further scrolls from
                            // requesting anything until setLoaded.
                            loading = true;
                        }
                    }
                }
            });
        }
        // A grid is also a LinearLayoutManager, so it gets both this lookup and the scroll
        // listener.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

            gridLayoutManager
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // The footer fills the full span count, and favorites take one column
                            // each.
                            return getItemViewType(position) == VIEW_PROG ? gridLayoutManager.getSpanCount() : 1;
                        }
                    });
        }
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry is the footer; anything else is a favorite.
        return (favoriteDatas.get(position) != null ? VIEW_ITEM : VIEW_PROG);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        if (viewType == VIEW_ITEM) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_lf, parent, false);
            holder = new FavoritesViewHolder(view,context);
        } else {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_footerloader, parent, false);
            holder = new LoadMoreViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // Footer holders are left unbound.
        if(holder instanceof FavoritesViewHolder) {
            final FavoriteData data = favoriteDatas.get(position);
            ((FavoritesViewHolder) holder).OnBind(context, data, position, onItemClickListner);

        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return (favoriteDatas != null ? favoriteDatas.size() : 0);
    }

    /**
     * Call after each page arrives; until then no further page is requested.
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
     * Clears the shared list and redraws everything.
     */
    public void clear() {
        favoriteDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds after any footer entry still present, then redraws everything.
     */
    public void addAll(List<FavoriteData> summaries) {
        favoriteDatas.addAll(summaries);
        notifyDataSetChanged();
    }
}
