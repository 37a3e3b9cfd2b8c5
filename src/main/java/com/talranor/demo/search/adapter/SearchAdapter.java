/*
 * Shows a list of search strings in a RecyclerView, one inflated row per string, and reports taps
 * back through the OnItemClick callback. A tap on the row's text and a tap on its delete view are
 * reported separately, each with the adapter position of that row. The adapter reads the list it
 * was given and does not change it, so the caller must edit that list and notify the adapter
 * itself.
 */
package com.talranor.demo.search.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talranor.demo.R;
import com.talranor.demo.search.viewholder.SearchViewHolder;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchViewHolder> {

    private Context context;
    private List<String> listSearch;
    private OnItemClick onItemClick;

    public SearchAdapter(Context context, List<String> listSearch, OnItemClick onItemClick) {
        this.context = context;
        this.listSearch = listSearch;
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while the parent
        // still supplies layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.inflate_search_item, viewGroup, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder searchViewHolder, final int position) {
        searchViewHolder.txtSearchItem.setText(listSearch.get(position));

        searchViewHolder.txtSearchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.onItemClick(position);
            }
        });

        searchViewHolder.txtSearchDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.onDelteClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listSearch.size();
    }

    /**
     * Callers must implement both methods; each receives the index into the list passed to the
     * constructor.
     */
    public interface OnItemClick {
        void onItemClick(int position);

        void onDelteClick(int position);
    }
}
