/*
 * A TextView that always reports itself focused and passes on only focus-gain events, so behaviour
 * TextView ties to focus, such as marquee scrolling, keeps going after focus moves elsewhere.
 */
package com.mivorio.dev130378.app241568;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context) {
		super(context);
	}

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
	}

	@Override 
	public boolean isFocused() { 
		return true; 
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Focus-loss events are dropped, so super never processes an unfocus.
		if(focused)
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override 
	public void onWindowFocusChanged(boolean focused) {
		if(focused)
			super.onWindowFocusChanged(focused);
	}

}
