package com.mivorio.dev130378.app241568;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Implementation of ViewHolder pattern for efficiently recycling
 * {@link View}s.
 * 
 */
final class ViewHolder {
	/**
	 * Cached child views of one list row, kept so each bind avoids repeated findViewById calls.
	 */
	TextView	titleView;
	TextView	subtitleView;
	ImageView	iconView;
}
