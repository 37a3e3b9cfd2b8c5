package com.talranor.demo.today.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talranor.demo.R;
import com.talranor.demo.chapter.adapter.ChapterAdapter;
import com.talranor.demo.chapter.viewholder.ChapterListViewHolder;
import com.talranor.demo.common.LoadMoreViewHolder;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.session.Session;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

/**
 * Chapter rows of the Today list and of the search results, in the chapter list card
 * (adapter_chapter_list, ChapterListViewHolder). A null entry is the load-more footer. The list
 * is the caller's own, so every change to it needs a notify call. With isLoadMore, scrolling to
 * within visibleThreshold rows of the end asks the OnLoadMoreListener for the next page once; the
 * next full refresh (notifyDataSetChanged, after the page has been added or the list cleared)
 * allows the next request.
 */
public class TodayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private final int visibleThreshold = 5;
    private Context context;
    private ArrayList<ChapterData> chapterDatas;
    private OnItemClickListner onItemClickListner;
    private OnLoadMoreListener onLoadMoreListener;
    private CourseData courseData;
    private boolean loading;

    /**
     * The chapter card holder reports both taps and its action icon; only taps are passed on.
     */
    private final ChapterAdapter.OnItemClickListner rowClickListner = new ChapterAdapter.OnItemClickListner() {
        @Override
        public void OnItemClick(ChapterData rowItem, int position) {
            if (onItemClickListner != null) {
                onItemClickListner.OnItemClick(rowItem, position);
            }
        }

        @Override
        public void OnDeleteClick(ChapterData rowItem, int position) {
        }
    };

    /**
     * @param context an Activity, which the row and footer holders need
     */
    public TodayAdapter(Context context, OnItemClickListner onItemClickListner, ArrayList<ChapterData> chapterDatas, RecyclerView recyclerView, boolean isLoadMore) {
        this.context = context;
        this.onItemClickListner = onItemClickListner;
        this.chapterDatas = chapterDatas;
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = builder.create();
        courseData = gson.fromJson(new Session(context).getCourseData(), CourseData.class);
        if (isLoadMore) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                        return;
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (!loading && totalItemCount > 0 && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        loading = true;
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                    }
                }
            });
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    loading = false;
                }
            });
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        return chapterDatas.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {
            View listCard = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chapter_list, parent, false);
            return new ChapterListViewHolder(listCard, context, chapterDatas);
        }
        View vLoadMore = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_footerloader, parent, false);
        return new LoadMoreViewHolder(vLoadMore);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChapterListViewHolder) {
            ((ChapterListViewHolder) holder).OnBind(context, chapterDatas.get(position), position, rowClickListner, false, false, courseData.general_settings);
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).OnBind(context);
        }
    }

    @Override
    public int getItemCount() {
        return chapterDatas != null ? chapterDatas.size() : 0;
    }

    public interface OnItemClickListner {
        void OnItemClick(ChapterData chapterData, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
