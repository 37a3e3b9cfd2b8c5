/*
 * RecyclerView version of the menu list, passing all per-row work to SlidingMenuViewHolder.OnBind.
 * It keeps the caller's list object rather than a copy, so clear and addAll change that same list
 * and then redraw every row.
 */
package com.talranor.demo.slidingmenu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talranor.demo.R;
import com.talranor.demo.slidingmenu.interfaces.MenuClickListner;
import com.talranor.demo.slidingmenu.model.SlidingMenuModel;
import com.talranor.demo.slidingmenu.viewholder.SlidingMenuViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerViewAdapter For displaying sliding menu items
 */
public class SlidingMenuAdapter extends RecyclerView.Adapter<SlidingMenuViewHolder> {
    public Context context;
    public List<SlidingMenuModel> models = new ArrayList<>();
    private MenuClickListner clickListner;


    public SlidingMenuAdapter(Context context, MenuClickListner clickListner, List<SlidingMenuModel> models) {
        this.context = context;
        this.models = models;
        this.clickListner = clickListner;
    }

    @Override
    public SlidingMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sliding_menu, null);
        // The adapter's context is handed to every holder, which casts it to ByjiBase when
        // binding. It must be that type.
        return new SlidingMenuViewHolder(itemView, context);
    }

    @Override
    public void onBindViewHolder(final SlidingMenuViewHolder holder, final int position) {
        holder.OnBind(models.get(position), clickListner, position);
    }

    @Override
    public int getItemCount() {
        // Reports zero rows when the list reference is null instead of throwing.
        return (models != null) ? models.size() : 0;
    }

    public void clear() {
        models.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after any existing items. Calling clear first replaces the contents instead.
     */
    public void addAll(List<SlidingMenuModel> classModelGroups) {
        models.addAll(classModelGroups);
        notifyDataSetChanged();
    }

}
