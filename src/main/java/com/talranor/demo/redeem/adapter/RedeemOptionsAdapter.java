/*
 * Shows a list of redeem options in a RecyclerView, inflating each row from adapter_redeem_offers
 * and handing the binding to RedeemOptionsViewHolder. The one click listener and context given to
 * the constructor are passed on to every holder it creates. refreshAdapter swaps the backing list,
 * and getItemCount treats a null list as empty.
 */
package com.talranor.demo.redeem.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talranor.demo.R;
import com.talranor.demo.models.RedeemOptionsData;
import com.talranor.demo.redeem.viewholder.RedeemOptionsViewHolder;

import java.util.List;

public class RedeemOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to each holder's constructor, which casts it to AppCompatParent and ByjiBase, so it
     * must be an activity of both types.
     */
    public Context context;

    private List<RedeemOptionsData.Redeem_option> redeemOptionsData;
    /**
     * The same listener is shared by all rows; each holder attaches it only in the states that
     * allow a click.
     */
    private View.OnClickListener onClickListener;

    public RedeemOptionsAdapter(Context context, List<RedeemOptionsData.Redeem_option> redeemOptionsData, View.OnClickListener onClickListener) {
        this.context = context;
        this.redeemOptionsData = redeemOptionsData;
        this.onClickListener = onClickListener;
    }

    /**
     * Create the redeem option ViewHolder
     * */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The parent is passed so the row gets its layout params, and false leaves attaching the
        // row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_redeem_offers, parent, false);
        return new RedeemOptionsViewHolder(context, view, onClickListener);

    }

    /**
     * Bind all UI with data
     * */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof RedeemOptionsViewHolder) {
            RedeemOptionsData.Redeem_option redeemOption = redeemOptionsData.get(position);
            ((RedeemOptionsViewHolder) holder).OnBind(context, redeemOption, position);
        }
    }

    /**
     * Refresh the adapter data
     * */
    public void refreshAdapter(List<RedeemOptionsData.Redeem_option> redeemOptionsData) {
        // Only swaps the stored reference; onBindViewHolder and getItemCount read the new list
        // from then on.
        this.redeemOptionsData = redeemOptionsData;
    }

    /**
     * Return size of {@link #redeemOptionsData}
     * */
    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return redeemOptionsData != null ? redeemOptionsData.size() : 0;
    }

}
