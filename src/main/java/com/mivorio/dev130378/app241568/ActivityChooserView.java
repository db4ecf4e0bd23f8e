/*
 * Hosts the share chooser inside an action bar. The constructor inflates the layout, wires both
 * buttons and the popup to one ChooserListener, and wraps the data model in a ChooserAdapter.
 * setDataModel hands the model to the adapter and reopens a popup that is showing; showPopup sets
 * the adapter's footer and row cap and opens the popup, which f() makes on first use. While the
 * popup shows, a global layout listener is registered and onLayout reshows it on every layout
 * pass; dismissPopup and onDetachedFromWindow remove that listener. The model observer k is
 * registered on attach and unregistered on detach.
 */
package com.mivorio.dev130378.app241568;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's view: a button that starts the default target at once (a long press changes
 * the default) and a button that opens a popup listing the targets of the data model, most used
 * first. Its parts are the app's chooser classes: ChooserAdapter (the popup's rows), ChooserListener
 * (clicks and the popup's dismissal), ChooserDataObserver (model changes), ChooserDataObserver2
 * (adapter changes) and ActivityChooserLayoutListener (layout while the popup shows).
 */
final class ActivityChooserView extends ViewGroup {
    /** Rows show an activated state from Honeycomb on. */
    static final boolean t = Build.VERSION.SDK_INT >= 11;

    /**
     * The constructor's context, used for strings and the package manager.
     */
    final Context context;
    final ChooserAdapter adapter;
    /** Passes the data model's changes on to the adapter. */
    final ChooserDataObserver k = new ChooserDataObserver(this);
    final FrameLayout defaultActivityButton;
    final FrameLayout expandActivityOverflowButton;
    /** The action provider that hosts this view, told when the popup opens and closes. */
    ActionProvider provider;
    PopupWindow.OnDismissListener onDismissListener;
    /**
     * When set, showPopup tells the adapter to list the default target among the rows even while
     * the default button shows.
     */
    boolean isSelectingDefaultActivity;
    /**
     * Row cap for the first showing, read from the style attribute with 4 when the style leaves it
     * unset.
     */
    int initialActivityCount;
    /**
     * String resource for the default button's content description, formatted with the target's
     * label; 0 leaves the description unset.
     */
    int defaultActionButtonContentDescription;

    private final ChooserListener callbacks;
    private final ActivityChooserLayoutListener layoutListener = new ActivityChooserLayoutListener(this);
    private final LinearLayout content;
    private final Drawable contentBackground;
    private final ImageView defaultActivityButtonImage;
    private final ImageView expandActivityOverflowButtonImage;
    /**
     * Popup width cap: the larger of half the screen width and the preference dialog width
     * dimension.
     */
    private final int listPopupMaxWidth;
    /**
     * Null until f() first needs the popup.
     */
    private IcsListPopupWindow popup;

    ActivityChooserView(Context context) {
        super(context);
        this.context = context;
        // The expand drawable is read out before the attributes are recycled, because a TypedArray
        // must not be used after recycle.
        TypedArray attributes = context.obtainStyledAttributes(null, R.styleable.SherlockActivityChooserView, 0, 0);
        initialActivityCount = attributes.getInt(R.styleable.SherlockActivityChooserView_initialActivityCount, 4);
        Drawable expandDrawable = attributes.getDrawable(
                R.styleable.SherlockActivityChooserView_expandActivityOverflowButtonDrawable);
        attributes.recycle();
        // With attachToRoot set, the inflated layout becomes this view's child, which the
        // findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);

        // A single listener object takes clicks, long clicks, popup item clicks and popup
        // dismissal.
        callbacks = new ChooserListener(this, (byte) 0);
        content = (LinearLayout) findViewById(R.id.abs__activity_chooser_view_content);
        // Kept so updateAppearance can put the background back after clearing it while the default
        // button is hidden.
        contentBackground = content.getBackground();
        defaultActivityButton = (FrameLayout) findViewById(R.id.abs__default_activity_button);
        defaultActivityButton.setOnClickListener(callbacks);
        defaultActivityButton.setOnLongClickListener(callbacks);
        defaultActivityButtonImage = (ImageView) defaultActivityButton.findViewById(R.id.abs__image);
        expandActivityOverflowButton = (FrameLayout) findViewById(R.id.abs__expand_activities_button);
        expandActivityOverflowButton.setOnClickListener(callbacks);
        expandActivityOverflowButtonImage = (ImageView) expandActivityOverflowButton.findViewById(R.id.abs__image);
        expandActivityOverflowButtonImage.setImageDrawable(expandDrawable);

        adapter = new ChooserAdapter(this, (byte) 0);
        // Adapter changes reach this view through ChooserDataObserver2.
        adapter.registerDataSetObserver(new ChooserDataObserver2(this));
        // Example: a screen 720 pixels wide gives 360, unless the dialog width dimension is
        // larger.
        listPopupMaxWidth = Math.max(context.getResources().getDisplayMetrics().widthPixels / 2,
                context.getResources().getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
    }

    void setDataModel(ActivityDataModel dataModel) {
        // A popup that is showing is closed and reopened with the initial row cap, so it shows the
        // new model.
        adapter.setDataModel(dataModel);
        if (c()) {
            dismissPopup();
            showPopup(this, initialActivityCount);
        }
    }

    void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
        expandActivityOverflowButtonImage.setImageDrawable(drawable);
    }

    void setExpandActivityOverflowButtonContentDescription(int resourceId) {
        expandActivityOverflowButtonImage.setContentDescription(context.getString(resourceId));
    }

    /** Shows the popup with at most maxActivityCount rows (a "see all" row stands for the rest). */
    static void showPopup(ActivityChooserView view, int maxActivityCount) {
        ChooserAdapter adapter = view.adapter;
        // Showing without a model throws instead of opening an empty list.
        if (adapter.getDataModel() == null) {
            throw new IllegalStateException("No data model");
        }
        // Lets layout changes be followed while the popup shows; dismissPopup removes the listener
        // again.
        view.getViewTreeObserver().addOnGlobalLayoutListener(view.layoutListener);
        boolean defaultShown = view.defaultActivityButton.getVisibility() == VISIBLE;
        int activityCount = adapter.getActivityCount();
        // Example: with a cap of 4, the default button shown and 6 targets, 6 > 4 + 1, so a footer
        // row is added and the cap drops to 3. With 5 targets, 5 > 5 is false and the cap stays 4.
        // Integer.MAX_VALUE means no footer whatever the count.
        if (maxActivityCount != Integer.MAX_VALUE && activityCount > maxActivityCount + (defaultShown ? 1 : 0)) {
            adapter.setShowFooter(true);
            adapter.setMaxActivityCount(maxActivityCount - 1);
        } else {
            adapter.setShowFooter(false);
            adapter.setMaxActivityCount(maxActivityCount);
        }
        // When the popup already shows, only the adapter's footer and cap change.
        IcsListPopupWindow popup = view.f();
        if (!popup.isShowing()) {
            // The default is listed among the rows while a new default is being picked, or when no
            // default button stands for it; the second flag passes whether that button shows.
            if (view.isSelectingDefaultActivity || !defaultShown) {
                adapter.setDefaultActivityFlags(true, defaultShown);
            } else {
                adapter.setDefaultActivityFlags(false, false);
            }
            // Width is the adapter's measured content width, capped at listPopupMaxWidth.
            popup.setContentWidth(Math.min(adapter.measureContentWidth(), view.listPopupMaxWidth));
            popup.show();
            // The hosting provider hears that its sub UI opened; it stays null when no provider
            // was set.
            if (view.provider != null) {
                view.provider.subUiVisibilityChanged(true);
            }
            popup.getListView().setContentDescription(
                    view.context.getString(R.string.abs__activitychooserview_choose_application));
        }
    }

    void dismissPopup() {
        // Nothing happens unless the popup shows; only then is it dismissed and the layout
        // listener removed.
        if (c()) {
            f().dismiss();
            ViewTreeObserver observer = getViewTreeObserver();
            // A ViewTreeObserver that is no longer alive throws on removal, hence the isAlive
            // check.
            if (observer.isAlive()) {
                observer.removeGlobalOnLayoutListener(layoutListener);
            }
        }
    }

    /** Whether the popup shows. */
    boolean c() {
        // Going through f() creates the popup if it doesn't exist yet, so even this check builds
        // it.
        return f().isShowing();
    }

    /** The popup, made on first use. */
    IcsListPopupWindow f() {
        if (popup == null) {
            // Modal, anchored to this view, with callbacks taking item clicks and dismissal.
            popup = new IcsListPopupWindow(getContext());
            popup.setAdapter(adapter);
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener(callbacks);
            popup.setOnDismissListener(callbacks);
        }
        return popup;
    }

    /** Shows the default target's button once a target has been chosen before. */
    void updateAppearance() {
        // The overflow button is enabled only when the adapter has rows.
        expandActivityOverflowButton.setEnabled(adapter.getCount() > 0);
        // Both the target count and the history size must be above zero for the default button to
        // show.
        if (adapter.getActivityCount() > 0 && adapter.getDataModel().getHistorySize() > 0) {
            defaultActivityButton.setVisibility(VISIBLE);
            ResolveInfo activity = adapter.getDefaultActivity();
            PackageManager packageManager = context.getPackageManager();
            defaultActivityButtonImage.setImageDrawable(activity.loadIcon(packageManager));
            if (defaultActionButtonContentDescription != 0) {
                defaultActivityButton.setContentDescription(context.getString(
                        defaultActionButtonContentDescription, activity.loadLabel(packageManager)));
            }
            // While the default has its own button, the rows are set not to list it.
            adapter.setDefaultActivityFlags(false, false);
        } else {
            defaultActivityButton.setVisibility(GONE);
        }
        // Without the default button the content drops its background and padding, so the overflow
        // button stands alone.
        if (defaultActivityButton.getVisibility() == VISIBLE) {
            content.setBackgroundDrawable(contentBackground);
        } else {
            content.setBackgroundDrawable(null);
            content.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ActivityDataModel dataModel = adapter.getDataModel();
        // The observer is registered only if a model is already set when the view is attached.
        if (dataModel != null) {
            dataModel.registerObserver(k);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ActivityDataModel dataModel = adapter.getDataModel();
        if (dataModel != null) {
            try {
                dataModel.unregisterObserver(k);
            } catch (IllegalStateException e) {
                // it was registered while hidden, so there is none to drop
            }
        }
        // Removed here too, since the listener may still be registered when the view leaves the
        // window.
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without the default button it is as tall as the bar, like any action button.
        if (defaultActivityButton.getVisibility() != VISIBLE) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        }
        // This view takes exactly the size of its single child.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The single child fills this view.
        content.layout(0, 0, right - left, bottom - top);
        // Each layout pass reshows a popup that is showing, with its current cap, so it follows
        // the anchor's new size; otherwise dismissPopup does nothing.
        if (c()) {
            showPopup(this, adapter.getMaxActivityCount());
        } else {
            dismissPopup();
        }
    }
}
