/*
 * Parcelable creator that rebuilds AudioCacheMap instances from a Parcel and allocates
 * AudioCacheMap arrays for unparceling.
 */
package com.mivorio.dev130378.app241568;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new AudioCacheMap(in, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AudioCacheMap[size];
	}

}
