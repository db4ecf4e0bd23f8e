/*
 * Maps track URIs to CacheItem records for the download cache. Setters create an item through
 * entry() on first use, while getters fall back to CacheItem.empty() and add nothing; only
 * setState and setStatus tell the listener. The map travels in a Parcel as one serialized HashMap,
 * and getFileName and getUrl derive a cached file's name and full path from a URI, under the
 * external storage cache directory.
 */
package com.mivorio.dev130378.app241568;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;

/**
 * The download cache's items by track URI. Setting anything of an item adds the item; a state
 * change is reported to the listener. Parcelable to travel to AudioCacheSaver and back from
 * AudioCacheLoader, which write and read its items to the cache file.
 */
public final class AudioCacheMap implements CacheMap, Parcelable {
    /**
     * A shared instance; any setter called on it adds items to that one map.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    final HashMap<String, CacheItem> items;
    private StateListener listener;

    public AudioCacheMap() {
        items = new HashMap<String, CacheItem>();
    }

    @SuppressWarnings("unchecked")
    AudioCacheMap(Parcel in, byte unused) {
        // The whole map comes back as one serialized object, matching writeToParcel.
        items = (HashMap<String, CacheItem>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written as one Serializable, so every CacheItem and CacheState inside must be
        // serializable.
        out.writeSerializable(items);
    }

    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String key) {
        final CacheItem item = items.get(key);
        // Unknown keys get CacheItem.empty() and are not added, unlike with entry().
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "com.mivorio.dev130378.app241568/cache").getPath();
    }

    @Override
    public void setListener(StateListener cacheListener) {
        listener = cacheListener;
    }

    @Override
    public void setProgress(String url, int i) {
        entry(url).progress = i;
    }

    @Override
    public void setStatus(String key, int i, CacheState state) {
        // Progress is stored before setState runs, so the listener already sees it.
        entry(key).progress = i;
        setState(key, state);
    }

    @Override
    public void setState(String key, CacheState state) {
        entry(key).state = state;
        if (listener != null) {
            listener.onStateChanged(key, state);
        }
    }

    @Override
    public void setPath(String key, String path) {
        entry(key).path = path;
    }

    @Override
    public void setFlag(String key, boolean b) {
        entry(key).flag = b;
    }

    @Override
    public boolean isCached(String url) {
        // True once any setter has touched the key, whatever its state.
        return items.containsKey(url);
    }

    @Override
    public boolean isReady(String url) {
        return getItem(url).flag;
    }

    @Override
    public CacheState getState(String key) {
        return getItem(key).state;
    }

    @Override
    public String getPath(String key) {
        return getItem(key).path;
    }

    /** The last part of the URI's path, kept apart from other URIs' by the URI's hash. */
    @Override
    public String getFileName(String key) {
        String name = key.replaceFirst("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^\\w.-]", "_");
        return Integer.toHexString(key.hashCode()) + "_" + name;
    }

    @Override
    public String getUrl(String key) {
        return getDirectory() + File.separator + getFileName(key);
    }
}
