/*
 * Parcelable creator that rebuilds AudioItem instances from a Parcel and allocates AudioItem
 * arrays for unparceling.
 */
package com.mivorio.dev130378.app241568;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new AudioItem(in, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AudioItem[size];
	}

}
