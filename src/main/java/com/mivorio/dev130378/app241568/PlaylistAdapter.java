/*
 * Binds a Playlist to a ListView through the BaseAdapter contract, re-reading the playlist on
 * every getCount/getView call, so setPlaylist with notifyDataSetChanged is how a new or changed
 * playlist reaches the screen.
 */
package com.mivorio.dev130378.app241568;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a station's playlist in its list, one row (the station's row layout) per track: the title,
 * the description, and a mark on the playlist's current track.
 */
public class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Makes the list ask again for the count and rows, so a swapped playlist or a moved
        // current index shows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids do not follow a track when the playlist changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // Recycled rows reuse the holder kept in their tag, so findViewById runs once per inflated
        // row.
        if (row == null) {
            row = inflater.inflate(rowLayout, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) row.findViewById(R.id.title);
            holder.subtitleView = (TextView) row.findViewById(R.id.subtitle);
            holder.iconView = (ImageView) row.findViewById(R.id.icon);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        AudioItem item = (AudioItem) getItem(position);
        if (item != null) {
            holder.titleView.setText(item.getTitle());
            holder.subtitleView.setText(item.getDescription());
        }
        // Set on every row because a recycled row may still carry the mark from another position;
        // INVISIBLE keeps the icon's space in the layout.
        holder.iconView.setVisibility(playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
