/*
 * Feeds a RecyclerView with a flat list of SectionChapter items, choosing a section row, a chapter
 * row or a loading footer from each item's type string. The constructor attaches a scroll listener
 * that asks the load-more listener for the next page when the last visible row comes within
 * visibleThreshold rows of the end. It then sets loading, so each page is requested once, and the
 * host must call setLoaded after appending items to rearm it. Clicks reach the OnItemClickListner
 * that is handed to the row holders.
 */
package com.talranor.demo.section.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talranor.demo.R;
import com.talranor.demo.common.LoadMoreViewHolder;
import com.talranor.demo.models.GeneralSettings;
import com.talranor.demo.models.ModelSectionChapter;
import com.talranor.demo.models.SectionChapter;
import com.talranor.demo.section.viewholder.ChapterViewHolder;
import com.talranor.demo.section.viewholder.SectionViewHolder;

import java.util.ArrayList;

public class SectionChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any value
     * other than 1 or 2 builds the loading footer.
     */
    private final int VIEW_ITEM_SECTION = 1;
    private final int VIEW_PROG = 0;
    private final int VIEW_ITEM_CHAPTER = 2;
    private Activity activity;
    private ArrayList<SectionChapter> sectionChapters;
    private ArrayList<ModelSectionChapter.Section> fSectionsList;
    private ArrayList<ModelSectionChapter.Chapter> fChaptersList;
    private OnItemClickListner onItemClickListner;
    private GeneralSettings fGeneralSettings;
    //// loading monitering list
    private OnLoadMoreListener loadMoreListener;
    /**
     * True from the moment a load is requested until setLoaded is called; it blocks repeated
     * onLoadMore calls while a page is pending.
     */
    private boolean loading;
    /**
     * How many rows before the end a load is triggered: with 20 items and row 18 last visible, 20
     * <= 18 + 2, so a load starts.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
    public SectionChapterAdapter(final ArrayList<SectionChapter> sectionChapters, Activity activity, RecyclerView recyclerView,
                                 OnItemClickListner onItemClickListner, GeneralSettings fGeneralSettings) {
        this.sectionChapters = sectionChapters;
        this.activity = activity;
        this.onItemClickListner = onItemClickListner;
        this.fGeneralSettings = fGeneralSettings;
        // The RecyclerView must already have a LinearLayoutManager (or a subclass) set, since this
        // cast and findLastVisibleItemPosition depend on it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // End has been reached
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // loading is set even when no listener is registered, so nothing fires again
                    // until setLoaded is called.
                    loading = true;
                }
            }
        });
    }
    //// replaces the backing list
    public void refreshSectionChapters(ArrayList<SectionChapter> sectionChapters) {
        // Only swaps the reference; nothing here notifies the adapter, so the caller's notify call
        // decides when rows redraw.
        this.sectionChapters = sectionChapters;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // create a new view
        switch (viewType) {
            case VIEW_ITEM_SECTION:
                // create a new view
                vh = new SectionViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_course_section, viewGroup, false), onItemClickListner);
                break;
            case VIEW_ITEM_CHAPTER:
                // create a new view
                vh = new ChapterViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_chapter_list, viewGroup, false), onItemClickListner);
                break;
            default:
                vh = new LoadMoreViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_footerloader, viewGroup, false));
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // A null entry can reach this point, because getItemViewType maps it to the footer, whose
        // holder is bound with the activity only.
        final SectionChapter sectionChapter = (sectionChapters.get(position));
        if (viewHolder instanceof SectionViewHolder) {
            ((SectionViewHolder) viewHolder).onBind(sectionChapter, position, sectionChapters.size(), fGeneralSettings);
            return;
        }
        if (viewHolder instanceof ChapterViewHolder) {
            ((ChapterViewHolder) viewHolder).onBind(sectionChapter, fGeneralSettings);
            return;
        }
        if (viewHolder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) viewHolder).OnBind(activity);
            return;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return sectionChapters == null ? 0 : sectionChapters.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Matching is case-insensitive, so "Section" and "SECTION" both give a section row; a null
        // item or any other type gives the footer type 0.
        SectionChapter sc = sectionChapters.get(position);
        if (sc != null) {
            if (sc.type.equalsIgnoreCase("section")) {
                return VIEW_ITEM_SECTION;
            } else if (sc.type.equalsIgnoreCase("chapter")) {
                return VIEW_ITEM_CHAPTER;
            }
        }
        return VIEW_PROG;
    }

    /// interface to pick the click event
    public interface OnItemClickListner {
        void OnItemClick(SectionChapter data);

        void OnShareClicked(int position);
    }

    /// loading monitoring
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
