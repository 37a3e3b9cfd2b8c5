/*
 * Feeds an AdapterView with sort menu rows: each row shows one label from arrMenuItems on a
 * sorting_alert_icon_color background, plus a font icon that marks the current sort. getView reads
 * SortData from Session on every call, so rows show the choice saved at render time. The row whose
 * index equals sort_type is tinted with str_color_highlight and shows an ascending or descending
 * glyph. Both colors must be strings Color.parseColor accepts, such as "#FF8800", or getView
 * throws IllegalArgumentException.
 */
package com.talranor.demo.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talranor.demo.R;
import com.talranor.demo.models.SortData;
import com.talranor.demo.session.Session;
import com.talranor.demo.widgets.ByjiFontIcons;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter{

	Context context;
	private ArrayList<String> arrMenuItems = new ArrayList<>();
	private Session session;
	private String str_color_highlight;
	private String sorting_alert_icon_color;

	public MenuAdapter(Context context, ArrayList<String> arrMenuItems, String str_color_highlight, String sorting_alert_icon_color) {
		super();
		this.context = context;
		this.arrMenuItems = arrMenuItems;
		session = new Session(context);
		this.str_color_highlight = str_color_highlight;
		this.sorting_alert_icon_color = sorting_alert_icon_color;
	}

	@Override
	public int getCount() {
		return arrMenuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return arrMenuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever the list contents shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View listView;

		// A new row is inflated on every call rather than reusing convertView.
		listView = mInflater.inflate(R.layout.sort_list_item, null);
		ByjiFontIcons  img = (ByjiFontIcons) listView
				.findViewById(R.id.ic_sort_icon);

		TextView txt = (TextView) listView
				.findViewById(R.id.txt_sort_item);

		View v = listView.findViewById(R.id.rlv_sort_list);
		v.setBackgroundColor(Color.parseColor(sorting_alert_icon_color));

		txt.setText(arrMenuItems.get(position));
		SortData sortData = session.getSortData();
		// Without saved sort data, icon visibility and text color stay as the layout defines them.
		if(sortData != null) {
			if (position == sortData.sort_type) {
				// Row 0 is highlighted but never shows an arrow: with sort_type 0 its text takes
				// the highlight color while the icon stays invisible, whereas sort_type 2 with
				// is_ascending true gives row 2 the ascending glyph.
				if (position == 0) {
					img.setVisibility(View.INVISIBLE);
				} else {
					img.setVisibility(View.VISIBLE);
				}
				if (sortData.is_ascending) {
					img.setText(context.getResources().getString(R.string.icon_sort_ascending));
				} else {
					img.setText(context.getResources().getString(R.string.icon_sort_descending));
				}
				img.setTextColor(Color.parseColor(str_color_highlight));
				txt.setTextColor(Color.parseColor(str_color_highlight));
			} else {
				img.setVisibility(View.INVISIBLE);
				txt.setTextColor(context.getResources().getColor(R.color.black));
			}
		}

		return listView;
	}

}
