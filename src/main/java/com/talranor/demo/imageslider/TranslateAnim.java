/*
 * Package-private subclass of TranslateAnimation that adds no behavior; each of its three
 * constructors passes its arguments unchanged to the matching superclass constructor.
 */
package com.talranor.demo.imageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;

class TranslateAnim extends TranslateAnimation {

	public TranslateAnim(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TranslateAnim(float fromXDelta, float toXDelta, float fromYDelta,
			float toYDelta) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);

	}

	/**
	 * Each type argument is one of Animation's ABSOLUTE, RELATIVE_TO_SELF or RELATIVE_TO_PARENT
	 * and sets how its paired value is read.
	 */
	public TranslateAnim(int fromXType, float fromXValue, int toXType,
			float toXValue, int fromYType, float fromYValue, int toYType,
			float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue,
				toYType, toYValue);

	}

}
