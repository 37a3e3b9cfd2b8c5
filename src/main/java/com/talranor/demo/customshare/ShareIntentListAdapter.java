/*
 * Backs the chooser's ListView with share targets, one row per model showing its app name and
 * icon. Rows are recycled: a ViewHolder stored in each view's tag keeps its child views, so each
 * row view is looked up only once.
 */
package com.talranor.demo.customshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talranor.demo.R;

import java.util.List;

public class ShareIntentListAdapter extends BaseAdapter {
    List<ShareIntentModel> shareIntentModelList;
    LayoutInflater inflater;
    Context context;

    public ShareIntentListAdapter(List<ShareIntentModel> shareIntentModelList, Context context) {
        super();
        this.shareIntentModelList = shareIntentModelList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // A null list shows as zero rows instead of failing.
        return shareIntentModelList != null ? shareIntentModelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this assumes the list is not null.
        return shareIntentModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, since models have no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no recycled view to reuse; recycled rows get their
        // holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.inflate_share, parent, false);
            holder = new ViewHolder();
            holder.lblAppName = (TextView) convertView.findViewById(R.id.lblAppName);
            holder.imgAppIcon = (ImageView) convertView.findViewById(R.id.imgAppIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text and icon are set on every call because a recycled view still shows the previous
        // row's data.
        holder.lblAppName.setText(shareIntentModelList.get(position).appName);
        holder.imgAppIcon.setImageDrawable(shareIntentModelList.get(position).appIcon);
        return convertView;
    }

    /**
     * Keeps one row's label and icon views for reuse.
     */
    class ViewHolder {
        public TextView lblAppName;
        public ImageView imgAppIcon;
    }
}
