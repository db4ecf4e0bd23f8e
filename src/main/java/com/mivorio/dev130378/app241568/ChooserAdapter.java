/*
 * Serves as the list adapter for an ActivityChooserView. Rows are the activities of an
 * ActivityDataModel, optionally without the default activity and capped at maxActivityCount, plus
 * an optional footer at the last position showing the see-all string. Each setter calls
 * notifyDataSetChanged only when a value really changes. getCount, getItem and getView derive
 * positions from the same settings, and measureContentWidth briefly lifts the cap to size the
 * widest row. dataModel is read without a null check, so a model must be set before the list
 * queries the adapter.
 */
package com.mivorio.dev130378.app241568;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserAdapter extends BaseAdapter {
	private final static int ITEM_VIEW_TYPE_ACTIVITY = 0;
	private final static int ITEM_VIEW_TYPE_FOOTER = 1;
	private final static int ITEM_VIEW_TYPE_COUNT = 3;
	private ActivityDataModel dataModel;
	/**
	 * Caps the activity rows; a footer row is added on top of it.
	 */
	private int maxActivityCount = 4;
	private boolean showDefaultActivity = true;
	private boolean highlightDefault;
	private boolean showFooter;
	final ActivityChooserView chooserView;

	private ChooserAdapter(ActivityChooserView chooserview) {
		super();
		chooserView = chooserview;
	}

	/**
	 * The byte argument is not used.
	 */
	ChooserAdapter(ActivityChooserView chooserview, byte marker) {
		this(chooserview);
	}

    public final int measureContentWidth()
    {
        int oldMaxActivityCount = maxActivityCount;
        // The cap is raised to the int maximum so getCount covers every activity, then restored
        // before returning.
        maxActivityCount = 2147483647;
        // Size 0 with mode 0 is unspecified, so each row is measured at its natural width.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int count = getCount();
        View itemView = null;
        int contentWidth = 0;
        for (int index = 0; index < count; index++)
        {
            // The previous view is passed back as convertView, so rows of the same type reuse it
            // while measuring.
            itemView = getView(index, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
        }
        maxActivityCount = oldMaxActivityCount;
        return contentWidth;
    }

	public final void setMaxActivityCount(int maxValue) {
		if (maxActivityCount != maxValue) {
			maxActivityCount = maxValue;
			notifyDataSetChanged();
		}
	}

	public final void setDataModel(ActivityDataModel activitydatamodel) {
		// The old model is read from chooserView.adapter rather than from this adapter's own field.
		ActivityDataModel oldModel = chooserView.adapter.dataModel;
		// Observers move only while the chooser view is shown; an IllegalStateException from
		// unregistering is ignored.
		if (oldModel != null && chooserView.isShown())
			try {
				oldModel.unregisterObserver(chooserView.k);
			} catch (IllegalStateException ignored) {
			}
		dataModel = activitydatamodel;
		if (activitydatamodel != null && chooserView.isShown())
			activitydatamodel.registerObserver(chooserView.k);
		notifyDataSetChanged();
	}

	public final void setShowFooter(boolean isShowFooter) {
		if (showFooter != isShowFooter) {
			showFooter = isShowFooter;
			notifyDataSetChanged();
		}
	}

	public final void setDefaultActivityFlags(boolean showDefault,
			boolean highlightDef) {
		if (showDefaultActivity != showDefault
				|| highlightDefault != highlightDef) {
			showDefaultActivity = showDefault;
			highlightDefault = highlightDef;
			notifyDataSetChanged();
		}
	}

	public final ResolveInfo getDefaultActivity() {
		return dataModel.getDefaultActivity();
	}

	public final int getActivityCount() {
		return dataModel.getActivityCount();
	}

	public final int getMaxActivityCount() {
		return maxActivityCount;
	}

	public final ActivityDataModel getDataModel() {
		return dataModel;
	}

	public final boolean isShowDefaultActivity() {
		return showDefaultActivity;
	}

	@Override
	public final int getCount() {
		int dataCount = dataModel.getActivityCount();
		// Example: 5 activities with a hidden default give 4, a cap of 4 keeps 4, and a footer
		// makes 5 rows.
		if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
			dataCount--;
		}
		int count = Math.min(dataCount, maxActivityCount);
		if (showFooter) {
			count++;
		}
		return count;
	}

	@Override
	public final Object getItem(int index) {
		switch (getItemViewType(index)) {
		case ITEM_VIEW_TYPE_FOOTER:
			return null;
		case ITEM_VIEW_TYPE_ACTIVITY:
			int dataIndex = index;
			// With the default hidden, list position 0 maps to data index 1, skipping data index
			// 0.
			if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
				dataIndex++;
			}
			return dataModel.getActivity(dataIndex);
		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public final int getItemViewType(int index) {
		if (showFooter && index == getCount() - 1) {
			return ITEM_VIEW_TYPE_FOOTER;
		}
		return ITEM_VIEW_TYPE_ACTIVITY;
	}

	@Override
	public final View getView(int index, View convertView, ViewGroup parent) {
		switch (getItemViewType(index)) {
		case ITEM_VIEW_TYPE_FOOTER: {
			// Footer views carry id 1, so a recycled activity row is not reused as a footer.
			if (convertView == null || convertView.getId() != 1) {
				convertView = LayoutInflater.from(chooserView.getContext())
						.inflate(R.layout.abs__activity_chooser_view_list_item,
								parent, false);
				convertView.setId(1);
				((TextView) convertView.findViewById(R.id.abs__title))
						.setText(chooserView.context
								.getString(R.string.activity_chooser_view_see_all));
			}
			break;
		}
		case ITEM_VIEW_TYPE_ACTIVITY: {
			if (convertView == null
					|| convertView.getId() != R.id.abs__list_item) {
				convertView = LayoutInflater.from(chooserView.getContext())
						.inflate(
								R.layout.abs__activity_chooser_view_list_item,
								parent, false);
			}
			PackageManager packageManager = chooserView.context.getPackageManager();
			((ImageView) convertView.findViewById(R.id.abs__icon))
					.setImageDrawable(((ResolveInfo) getItem(index))
							.loadIcon(packageManager));
			((TextView) convertView.findViewById(R.id.abs__title))
					.setText(((ResolveInfo) getItem(index))
							.loadLabel(packageManager));
			// Activation is set either way when the flag is on, so a recycled row drops an old
			// highlight.
			if (ActivityChooserView.t) {
				if (showDefaultActivity && index == 0 && highlightDefault) {
					convertView.setActivated(true);
					break;
				}
				convertView.setActivated(false);
			}
			break;
		}
		default:
			throw new IllegalArgumentException();
		}
		return convertView;
	}

	@Override
	public final int getViewTypeCount() {
		return ITEM_VIEW_TYPE_COUNT;
	}
}
