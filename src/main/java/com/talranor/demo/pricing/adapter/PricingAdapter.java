/*
 * Feeds a RecyclerView with subscription plans. The constructor copies the given plan list and
 * parses the stored course data once. Each row is inflated from the subscription row layout into a
 * PricingRowItem. Binding hands that row its plan, the shared click callback, its position and the
 * same course data. Taps are reported to the caller through OnItemClickPirceAdatpter rather than
 * handled here.
 */
package com.talranor.demo.pricing.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talranor.demo.R;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.SubscriptionCourses;
import com.talranor.demo.pricing.viewholder.PricingRowItem;
import com.talranor.demo.session.Session;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class PricingAdapter extends RecyclerView.Adapter<PricingRowItem> {

    private List<SubscriptionCourses.Subscription_types> listItems = new ArrayList<>();
    private Context fContext;
    private CourseData fCourseData;
    private OnItemClickPirceAdatpter fPirceAdatpter;

    public PricingAdapter(Context context, List<SubscriptionCourses.Subscription_types> listdata, OnItemClickPirceAdatpter pirceAdatpter) {
        // The plans are copied into this adapter's own list, so later changes to the caller's list
        // do not reach the adapter.
        this.listItems.clear();
        this.listItems.addAll(listdata);
        this.fContext = context;
        this.fPirceAdatpter = pirceAdatpter;
        /* get course data */
        GsonBuilder userFeedDeserializer = new GsonBuilder();
        userFeedDeserializer.setDateFormat("M/d/yy hh:mm a");
        Gson mgson = userFeedDeserializer.create();
        // Parsed once here and shared by every bound row, which reads its selection icon colours
        // from it.
        fCourseData = mgson.fromJson(new Session(fContext).getCourseData(), CourseData.class);

    }

    @NonNull
    @Override
    public PricingRowItem onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(fContext).inflate(R.layout.inflate_subscription_row_item, viewGroup, false);
        return new PricingRowItem(fContext, v);
    }

    @Override
    public void onBindViewHolder(@NonNull PricingRowItem pricingRowItem, int i) {
        pricingRowItem.onBindViewHolder(listItems.get(i), fPirceAdatpter, i, fCourseData);
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    /**
     * Receives the tapped row's position and the (position + 1) % 3 value that the row computed at
     * bind time.
     */
    public interface OnItemClickPirceAdatpter {
        void onItemClick(int position, int blueBackground);
    }
}
