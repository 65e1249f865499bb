/*
 * LinearLayout whose only addition is a uniform scale setter, so a value of 1 shows the card at
 * full size and 0.5 at half size.
 */
package br.com.zennelio.delegates.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Answer card root that the answer pager shrinks and grows while swiping.
 */
public class CustomPagerLayout extends LinearLayout {

	public CustomPagerLayout(Context context) {
		super(context);
	}

	public CustomPagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Scales width and height alike, around the view's centre.
	 */
	public void setScaleBoth(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}
}
