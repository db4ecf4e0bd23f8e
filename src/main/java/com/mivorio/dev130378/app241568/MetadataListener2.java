/*
 * Callback that IcyMetadataTask calls with a stream's title and name.
 */
package com.mivorio.dev130378.app241568;

public interface MetadataListener2 {
    public void onMetadataChanged(String streamTitle, String streamName);
}
