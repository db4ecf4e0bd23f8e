/*
 * Builds the station list from the titles array, with each row's icon taken from a drawable cache
 * by position. At create time it queues one icon load request per title, then starts the loader
 * thread; each loaded drawable triggers a list refresh so rows pick up their icons. A tap looks up
 * the class name at the same position and launches it with the row's title.
 */
package com.mivorio.dev130378.app241568;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The launcher screen ("activity 000"): lists the stations of the build, one row per item of the
 * arrays activity_000_titles, activity_000_classes and activity_000_icons, and opens the chosen one.
 */
public class LauncherActivity extends SherlockListActivity implements DrawableCallback {
    IconLoader iconLoader;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = getResources().getStringArray(R.array.activity_000_titles);
        iconLoader = new IconLoader(new DrawableCache(this), this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.activity_list_item, android.R.id.text1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // The holder is kept in the row's tag, so a recycled row skips findViewById.
                ViewHolder holder = (ViewHolder) row.getTag();
                if (holder == null) {
                    holder = new ViewHolder();
                    holder.iconView = (ImageView) row.findViewById(android.R.id.icon);
                    row.setTag(holder);
                }
                holder.iconView.setImageDrawable(iconLoader.cache.getDrawable(position));
                return row;
            }
        };
        setListAdapter(adapter);
        // One request per title, with the row position as resourceId, ties each icon to its row.
        for (int i = 0; i < titles.length; i++) {
            LoadRequest request = new LoadRequest(iconLoader, (byte) 0);
            request.resourceId = i;
            request.listener = this;
            iconLoader.pending.add(request);
        }
        iconLoader.loaderThread.start();
        ScreenHelper.showEulaIfNeeded(this);
    }

    @Override
    public void onDrawableLoaded(Drawable drawable) {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The classes array is read by position, so it must have at least as many entries as the
        // titles.
        String[] classes = getResources().getStringArray(R.array.activity_000_classes);
        ActivityLauncher.launchActivity(this, classes[position], adapter.getItem(position));
    }
}
