/*
 * Ranks apps for an ActivityDataModel once both lists arrive. Every RankedApp's weight is reset to
 * 0 and the app is indexed by package name. The weight list is then walked from its end, adding
 * decaying usage weights to matching apps, and the service list is finally sorted in place.
 */
package com.mivorio.dev130378.app241568;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PlaylistRanker implements ListPairCallback {
	final ActivityDataModel host;
	/**
	 * Reused across calls and cleared first, so only the latest service list is indexed; a later
	 * duplicate package replaces the earlier one.
	 */
	private final Map packageIndex;
	private PlaylistRanker(ActivityDataModel model) {
		host = model;
		packageIndex = new HashMap<>();
	}

	// bridge constructor with unique synthetic argument
	PlaylistRanker(ActivityDataModel model, byte b) {
		this(model);
	}

	@Override
	public final void onListsReady(List serviceList, List weightList) {
		final Map index = packageIndex;
		index.clear();
		int idx = 0;
		int limit = serviceList.size();
		while (idx < limit) {
			final RankedApp ri = (RankedApp) serviceList.get(idx);
			ri.weight = 0.0F;
			index.put(ri.resolveInfo.activityInfo.packageName, ri);
			idx++;
		}
		// The factor drops 5% per matched entry: the last match adds weight×1, the next ×0.95,
		// then ×0.9025; unmatched entries leave it unchanged.
		float value = 1.0F;
		for (idx = weightList.size() - 1; idx >= 0; idx--) {
			final ActivityTimeWeight tw = (ActivityTimeWeight) weightList.get(idx);
			final RankedApp ri = (RankedApp) index.get(tw.activity.getPackageName());
			if (ri != null) {
				ri.weight += value * tw.weight;
				value *= 0.95F;
			}
		}
		// Uses RankedApp's own ordering, so the weights set above take effect only through its
		// compareTo.
		Collections.sort(serviceList);
	}
}
