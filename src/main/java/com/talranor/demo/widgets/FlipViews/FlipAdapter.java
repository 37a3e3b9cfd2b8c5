/*
 * Supplies one page per string in an array: each string is either an image reference that Utils
 * loads into an ImageView, shown with a progress bar, or plain text drawn in the course theme's
 * slider colours. The type string given at construction picks the mode for every page. The
 * constructor parses the course data held in the session with Gson, and getView reads theme
 * colours from it only in text mode. Pages are recycled, with child views cached in a ViewHolder
 * stored in the view's tag.
 */
package com.talranor.demo.widgets.FlipViews;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talranor.demo.R;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.GmTextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class FlipAdapter extends BaseAdapter {

	private Context context;
	private String[] imgs;
	private LayoutInflater inflater;
	private String type;
	/**
	 * Parsed once in the constructor and read only when pages render as text.
	 */
	private CourseData courseData;
	private Session session;
	private Gson gson;

	public FlipAdapter(Context context, String[] imgs, String type) {
		this.imgs = imgs;
		this.type=type ;
		this.context = context;
		inflater = LayoutInflater.from(context);
		session = new Session(context);
		GsonBuilder builder = new GsonBuilder();
		builder.setDateFormat("M/d/yy hh:mm a");
		gson = builder.create();
		courseData = gson.fromJson(session.getCourseData(), CourseData.class);
	}

	@Override
	public int getCount() {
		// The page count is the array length, so every position indexes imgs directly.
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		// The position is both the item and the id, which keeps ids stable only while imgs is
		// unchanged.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.content_imageslider, parent, false);
			holder.rootLayout =(RelativeLayout) convertView.findViewById(R.id.rootLayout);
			holder.iv_ImageView = (ImageView) convertView.findViewById(R.id.iv_ImageView);
			holder.txt_TextView = (GmTextView) convertView.findViewById(R.id.txt_TextView);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
			// Hidden once when the page is inflated; recycled pages keep this state.
			convertView.findViewById(R.id.txtCount).setVisibility(View.GONE);
			convertView.findViewById(R.id.txtViewCount).setVisibility(View.GONE);
			convertView.findViewById(R.id.iv_imagurllogo).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Clearing reused pages stops them showing the previous position's image or text while
			// new content loads.
			holder.iv_ImageView.setImageBitmap(null);
			holder.txt_TextView.setText("");
		}

		// Any type other than "image", compared without case, renders as text.
		if(type.equalsIgnoreCase("image")) {
			holder.txt_TextView.setVisibility(View.GONE);
			holder.iv_ImageView.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			Utils.applySplashImagesBackground(imgs[position], context, holder.iv_ImageView, holder.progressBar, R.drawable.property_place_holder, 0, true);
		}else{
			holder.txt_TextView.setVisibility(View.VISIBLE);
			holder.iv_ImageView.setVisibility(View.GONE);
			/** Set theme color **/
			holder.rootLayout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.app_sliders.body_background_color));
			holder.txt_TextView.setText(imgs[position]);
			holder.txt_TextView.setTextColor(Color.parseColor(courseData.course.theme.screens.app_sliders.body_text_color));
			holder.iv_ImageView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches child lookups so findViewById runs only when a page is first inflated.
	 */
	static class ViewHolder {
		ImageView iv_ImageView;
		ProgressBar progressBar;
		GmTextView txt_TextView;
		RelativeLayout rootLayout;
	}
}
