/*
 * Feeds a RecyclerView of comments in which a null list entry stands for a loading footer row. The
 * constructor adds a scroll listener that calls onLoadMore once when the user nears the end of a
 * list whose size is a multiple of 20, then blocks further calls until setLoaded is called. On a
 * grid it also makes the footer fill a whole row. Comment rows are bound through CommentViewHolder
 * with the chapter, comment flags and callbacks given at construction. The caller's list is stored
 * as is, so clear, addAll and removeItem change that same list.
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
import com.talranor.demo.chapterdetail.CommentsHandlingDialog;
import com.talranor.demo.chapterdetail.viewholder.CommentViewHolder;
import com.talranor.demo.common.LoadMoreViewHolder;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CommentData;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: 1 for a comment row, 0 for the footer that a null entry stands for.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * The constructor replaces this default with the caller's list.
     */
    private List<CommentData> commentDatas = new ArrayList<>();

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * True from the moment onLoadMore fires until setLoaded is called; while it is true, no other
     * load is requested.
     */
    private boolean loading;
    /**
     * A load triggers once the last visible position is within 2 of the item count.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private OnItemClickListner onItemClickListner;
    private CommentsHandlingDialog.CommunicateToActivity communicateToActivity;
    private Boolean is_commented;
    private String comment_id;
    private ChapterData chapterDatas;
    private Boolean isFromChapterDetails;

    public Context context;

    public CommentAdapter(Context context, OnItemClickListner onItemClickListner, CommentsHandlingDialog.CommunicateToActivity communicateToActivity,
                          List<CommentData> comment_data, RecyclerView recyclerView, Boolean is_commented, String comment_id, ChapterData chapterDatas, Boolean isFromChapterDetails) {

        this.context = context;
        this.commentDatas = comment_data;
        this.onItemClickListner = onItemClickListner;
        this.communicateToActivity = communicateToActivity;
        this.is_commented = is_commented;
        this.comment_id = comment_id;
        this.chapterDatas = chapterDatas;
        this.isFromChapterDetails = isFromChapterDetails;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The count includes any null footer entry, so 20 comments plus a footer gives
                    // 21, which is not a multiple of 20.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // only ask for more when the last page came back full
                    if (totalItemCount > 0 && totalItemCount%20==0) {
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set even when no listener is attached, so later scrolls stay silent
                            // until setLoaded.
                            loading = true;
                        }
                    }
                }
            });
        }
        // GridLayoutManager extends LinearLayoutManager, so a grid gets both the scroll listener
        // above and this span lookup.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

            gridLayoutManager
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // The footer spans every column, while each comment takes one cell.
                            return getItemViewType(position) == VIEW_PROG ? gridLayoutManager.getSpanCount() : 1;
                        }
                    });
        }
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry selects the footer layout; any other entry is a comment row.
        return (commentDatas.get(position) != null ? VIEW_ITEM : VIEW_PROG);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        if (viewType == VIEW_ITEM) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comments, parent, false);
            holder = new CommentViewHolder(view,context,chapterDatas);
        } else {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_footerloader, parent, false);
            holder = new LoadMoreViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // Footer holders need no binding; only comment rows are filled.
        if(holder instanceof CommentViewHolder) {
            final CommentData data = commentDatas.get(position);
            ((CommentViewHolder) holder).OnBind(context, data, position, onItemClickListner, communicateToActivity, is_commented, comment_id,isFromChapterDetails,commentDatas.size());

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType is never reached for it.
        return (commentDatas != null ? commentDatas.size() : 0);
    }

    /**
     * The owner must call this after each page arrives, or no further page is ever requested.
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

    /**
     * Passed to every bound comment row together with its position.
     */
    public interface OnItemClickListner{

        public void OnCommentDeleteItemClick(int position);
        public void OnCommentUpdateItemClick(int position);

    }

    /**
     * Removes only when size >= position + 1; for example, a size of 3 allows positions 0 to 2. No
     * notify call is made, so the caller must update the RecyclerView itself.
     */
    public boolean removeItem(int position){
         if(commentDatas.size()>=position+1) {
             commentDatas.remove(position);
             return true;
         }else{
                return false;

         }

    }

    /**
     * Empties the caller's list and redraws every row.
     */
    public void clear() {
        commentDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after any null footer entry already in the list, then redraws every row.
     */
    public void addAll(List<CommentData> summaries) {
        commentDatas.addAll(summaries);
        notifyDataSetChanged();
    }
}
