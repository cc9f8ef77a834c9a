/* Stand-in for the gesture-imageview library (com.polites.android.GestureImageView), which is not served: a plain ImageView without pinch zoom, inflated from a layout. */
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
