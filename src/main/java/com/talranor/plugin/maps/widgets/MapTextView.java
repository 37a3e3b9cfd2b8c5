/*
 * A TextView that can take a custom typeface from a setMapFont layout attribute. The attribute
 * holds an index into the MapFontNames string array, and the chosen name is loaded from the app's
 * assets under "fonts/".
 */
package com.talranor.plugin.maps.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talranor.plugin.maps.R;

public class MapTextView extends TextView {
	/**
	 * Views created in code get no attributes and keep the default typeface.
	 */
	public MapTextView(Context context) {
		super(context);
	}

	public MapTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		// Attribute parsing and font loading are skipped in the layout editor preview.
		if (!isInEditMode()) {
			initWithAttrs(context, attrs, 0, 0);
		}
	}

	public MapTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		if (!isInEditMode()) {
			initWithAttrs(context, attrs, defStyleAttr, 0);
		}
	}

	@TargetApi(21)
	public MapTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		if (!isInEditMode()) {
			initWithAttrs(context, attrs, defStyleAttr, defStyleRes);
		}
	}

	private void initWithAttrs(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		TypedArray tp = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MapTextView, defStyleAttr, defStyleRes);
		// -1 is the default when the attribute is absent and means no custom font; an index past
		// the end of MapFontNames throws ArrayIndexOutOfBoundsException.
		int index = tp.getInt(R.styleable.MapTextView_setMapFont,-1);

		if(index != -1) {
			String font_name = getResources().getStringArray(R.array.MapFontNames)[index];
			setCustomFont(font_name);
		}

		// recycle hands the TypedArray back to the system for reuse, so it must not be read
		// afterwards.
		tp.recycle();
	}

	private void setCustomFont(@NonNull String asset) {
		// Skip loading the font in the layout preview on API levels below 22.
		if (isInEditMode() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)) {
			return;
		}
		// Names must include the file extension, e.g. "x.ttf" loads "fonts/x.ttf"; createFromAsset
		// throws if that asset is missing.
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + asset));
	}

}
