package com.mivorio.dev130378.app241568;

/**
 * Where a banner goes, handed to AdProvider.attach/tryShowBanner. Ads are switched off, so no
 * slot is ever made.
 */
public final class AdSlot {
}
