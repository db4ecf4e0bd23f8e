package com.mivorio.dev130378.app241568;

/** An ad network that is switched off: it keeps AdProvider's defaults and shows nothing. */
public final class AdNetworkFive extends AdProvider {
}
