package com.mivorio.dev130378.app241568;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's action provider (named by radio_list_options_menu): its view is an
 * ActivityChooserView over the share targets of the share intent, ranked by the history kept in
 * the given file.
 * One name for this role: the callers' one-letter a(String) and a(Intent) stand for
 * setShareHistoryFileName and setShareIntent.
 */
public class ShareActionProvider extends ActionProvider {
    static final String DEFAULT_SHARE_HISTORY_FILE_NAME = "share_history.xml";

    private final Context context;
    private String shareHistoryFileName = DEFAULT_SHARE_HISTORY_FILE_NAME;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserView view = new ActivityChooserView(context);
        // The model is fetched by the file name set at this moment; setShareHistoryFileName
        // affects only views made later.
        view.setDataModel(ActivityDataModel.get(context, shareHistoryFileName));
        TypedValue value = new TypedValue();
        // resolveRefs true yields the drawable's resource id; a theme without the attribute leaves
        // 0, and getDrawable(0) throws.
        context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, value, true);
        view.setExpandActivityOverflowButtonDrawable(context.getResources().getDrawable(value.resourceId));
        view.provider = this;
        view.defaultActionButtonContentDescription = R.string.abs__shareactionprovider_share_with_application;
        view.setExpandActivityOverflowButtonContentDescription(R.string.abs__shareactionprovider_share_with);
        return view;
    }

    /**
     * Set this before the view is made and before setShareIntent, both of which look up the model
     * by this name.
     */
    public void setShareHistoryFileName(String shareHistoryFileName) {
        this.shareHistoryFileName = shareHistoryFileName;
    }

    public void setShareIntent(Intent shareIntent) {
        // Reaches the model kept under the current history file name.
        ActivityDataModel.get(context, shareHistoryFileName).setIntent(shareIntent);
    }
}
