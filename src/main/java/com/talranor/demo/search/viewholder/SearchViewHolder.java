/*
 * Holds the two text views of one search row, looked up once by id when the holder is created so
 * binding does not search the view tree again.
 */
package com.talranor.demo.search.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talranor.demo.R;

public class SearchViewHolder extends RecyclerView.ViewHolder {

    public TextView txtSearchItem;
    public TextView txtSearchDelete;

    public SearchViewHolder(View itemView) {
        super(itemView);
        txtSearchItem = (TextView) itemView.findViewById(R.id.txt_search_item);
        txtSearchDelete = (TextView) itemView.findViewById(R.id.icon_serach_delete);
    }
}
