/*
 * Feeds a RecyclerView of chapters from a list owned by the caller, drawing each entry as a list
 * card or a grid card and each null entry as a loading footer. changeLayout picks the card style
 * for holders created afterwards. It also installs one scroll listener that calls
 * OnLoadMoreListener.onLoadMore near the end of the list and then blocks further calls until
 * setLoaded resets the loading flag. Row taps and delete taps reach OnItemClickListner through the
 * holders' OnBind methods, and clear and addAll edit the same list and redraw everything.
 */
package com.talranor.demo.chapter.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talranor.demo.R;
import com.talranor.demo.chapter.viewholder.ChapterGridViewHolder;
import com.talranor.demo.chapter.viewholder.ChapterListViewHolder;
import com.talranor.demo.common.LoadMoreViewHolder;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.GeneralSettings;

import java.util.List;

public class ChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Values passed to changeLayout; the adapter starts in LIST.
     */
    public final int LIST = 1, GRID = 2;
    private List<ChapterData> chapterDatas;
    private OnItemClickListner onItemClickListner;
    /**
     * View types returned by getItemViewType: a null list entry means VIEW_PROG, the footer row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Set by the scroll listener when it asks for more and cleared only by setLoaded; while it is
     * true, no further onLoadMore calls are made.
     */
    private boolean loading;
    private ChapterAdapter.OnLoadMoreListener onLoadMoreListener;
    private int lastVisibleItem, totalItemCount;
    /**
     * How many rows before the end the load request fires.
     */
    private int visibleThreshold = 5;
    private int layoutChange = LIST;
    private RecyclerView.OnScrollListener scrollListener;

    private Boolean isFromChapterDetail, isFromHistory, isFromFav;
    private com.talranor.demo.models.GeneralSettings fGeneralSettings;

    public ChapterAdapter(Context context, OnItemClickListner onItemClickListner, List<ChapterData> chapterDatas, RecyclerView recyclerView,
                          Boolean isFromChapterDetail, boolean isFromHistory, boolean isFromFav, GeneralSettings fGeneralSettings) {
        this.context = context;
        // The list is kept by reference, so clear and addAll change the caller's list as well.
        this.chapterDatas = chapterDatas;
        this.onItemClickListner = onItemClickListner;
        this.isFromChapterDetail = isFromChapterDetail;
        this.isFromHistory = isFromHistory;
        this.isFromFav = isFromFav;
        this.fGeneralSettings = fGeneralSettings;
    }

    /**
     * Must run after the RecyclerView has its layout manager, because that manager decides which
     * listener is attached; with any other kind of manager no listener is added. Removing the old
     * listener first keeps a single listener however often the layout is switched.
     */
    public void changeLayout(int layout, RecyclerView recyclerView) {
        layoutChange = layout;
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager
                && !(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Fires when the last visible row is within five of the end: with 20 rows and
                    // row 15 visible, 20 <= 15 + 5, so more are requested.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set after the callback, so a setLoaded made inside onLoadMore is
                        // overwritten; setLoaded has to be called later, once the new rows arrive.
                        loading = true;
                    }
                }
            });

        } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = gridLayoutManager.getItemCount();
                    lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                    // The grid only asks for more when the count is a multiple of 20, so 40 rows
                    // can trigger a load while 37 rows cannot, even at the very end.
                    if (totalItemCount % 20 == 0 && !loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        return chapterDatas.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == VIEW_ITEM) {
            // The card style is fixed when the holder is created, so it follows layoutChange as it
            // stands at that moment.
            if (layoutChange == LIST) {
                View listCard = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chapter_list, parent, false);
                holder = new ChapterListViewHolder(listCard, context, chapterDatas);
            } else if (layoutChange == GRID) {
                View gridCard = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chapter_grid, parent, false);
                holder = new ChapterGridViewHolder(gridCard, context);
            }
        } else {
            View vLoadMore = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_footerloader, parent, false);
            holder =  new LoadMoreViewHolder(vLoadMore);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Holders are told apart by class: list cards get the general settings, grid cards get the
        // chapter-detail flag, and the footer needs only the context.
        if (holder instanceof ChapterListViewHolder) {
            ChapterData employee = chapterDatas.get(position);
            ((ChapterListViewHolder) holder).OnBind(context, employee, position, onItemClickListner,isFromHistory, isFromFav, fGeneralSettings);
        } else if (holder instanceof ChapterGridViewHolder) {
            ChapterData employee = chapterDatas.get(position);
            ((ChapterGridViewHolder) holder).OnBind(context, employee, position, onItemClickListner, isFromChapterDetail, isFromHistory, isFromFav);
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).OnBind(context);

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return chapterDatas != null ? chapterDatas.size() : 0;
    }

    /**
     * Call once the requested page has been added, so that the next scroll to the end can ask
     * again.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(ChapterAdapter.OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void clear() {
        // Both clear and addAll redraw the whole list rather than notifying item ranges.
        chapterDatas.clear();
        notifyDataSetChanged();
    }


    public void addAll(List<ChapterData> list) {
        chapterDatas.addAll(list);
        notifyDataSetChanged();
    }

    public interface OnItemClickListner {
        void OnItemClick(ChapterData rowItem, int position);

        void OnDeleteClick(ChapterData rowItem, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
