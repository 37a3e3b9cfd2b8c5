/*
 * Adapts a list of NotesData for a RecyclerView in which a null entry stands for a loading footer
 * row and any other entry is a note card. The constructor hooks into the list's layout manager: a
 * LinearLayoutManager gets a scroll listener that fires OnLoadMoreListener once the last visible
 * row is within two rows of the end, then stays quiet until setLoaded clears the loading flag. A
 * GridLayoutManager also gets a span lookup that stretches the footer across the row. Note rows
 * are bound through NoteViewHolder, which reports edit and delete taps to OnItemClickListner by
 * position.
 */
package com.talranor.demo.note.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talranor.demo.R;
import com.talranor.demo.common.LoadMoreViewHolder;
import com.talranor.demo.models.NotesData;
import com.talranor.demo.note.viewholder.NoteViewHolder;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * VIEW_ITEM is returned for non-null entries and VIEW_PROG for null footer placeholders;
     * getItemViewType, onCreateViewHolder and the grid span lookup all depend on this pair.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Set to true when a load-more callback fires and cleared only by setLoaded, so at most one
     * load request is outstanding at a time.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private OnItemClickListner onItemClickListner;
    private List<NotesData> notesDatas = new ArrayList<>();
    private int lastVisibleItem, totalItemCount;
    private int visibleThreshold = 2;

    public NoteAdapter(Context context,
                       OnItemClickListner onItemClickListner,
                       List<NotesData> notesDatas,
                       RecyclerView recyclerView) {
        this.context = context;
        // The caller's list is kept by reference, so clear, addAll and removeItem change the
        // caller's list too, and caller edits show up here after a notify call.
        this.notesDatas = notesDatas;
        this.onItemClickListner = onItemClickListner;


        // GridLayoutManager extends LinearLayoutManager, so a grid passes this check too and gets
        // both the scroll listener and the span lookup below.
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


                            // Example with 20 items: last visible position 18 gives 20 <= 20 and
                            // triggers, while position 17 gives 20 <= 19 and does not; loading
                            // becomes true even with no listener set.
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
        // With a span count of 3, a footer row takes all 3 columns and each note takes 1, so the
        // loader sits alone on its own line.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView
                    .getLayoutManager();
            gridLayoutManager
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return getItemViewType(position) == VIEW_PROG
                                    ? gridLayoutManager.getSpanCount() : 1;
                        }
                    });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A caller shows the loading footer by appending null to the list and removes that null
        // before adding the next page.
        return notesDatas.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == VIEW_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.adapter_note, parent, false);
            holder = new NoteViewHolder(context, view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.adapter_footerloader, parent, false);
            holder = new LoadMoreViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hold, int position) {
        // Footer holders need no data, so they are left unbound here.
        if (hold instanceof NoteViewHolder) {
            NotesData notesData = notesDatas.get(position);
            ((NoteViewHolder) hold).OnBind(context, notesData, position, onItemClickListner);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return notesDatas != null ? notesDatas.size() : 0;
    }

    /**
     * Must be called after each page finishes loading; until then scrolling never requests another
     * page.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The check is position < size, so with 3 items position 2 is removed and position 3 returns
     * false; no notify call is made, so the caller must tell the RecyclerView about the removal.
     */
    public boolean removeItem(int position) {
        if (notesDatas.size() >= (position + 1)) {
            notesDatas.remove(position);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both clear and addAll redraw every row with notifyDataSetChanged rather than notifying a
     * range.
     */
    public void clear() {
        notesDatas.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<NotesData> list) {
        notesDatas.addAll(list);
        notifyDataSetChanged();
    }

    public interface OnLoadMoreListener {

        public abstract void onLoadMore();
    }

    /**
     * The position passed is the one given to the holder at its last bind.
     */
    public interface OnItemClickListner {

        public abstract void OnNoteEditClick(int postion);

        public abstract void OnNoteDeleteClick(int postion);
    }

}
