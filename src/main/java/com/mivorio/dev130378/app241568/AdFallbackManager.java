/*
 * Keeps ad provider state in static fields: one cached instance per provider slot, a set of
 * integer ids, and a fallback index. attach advances that index through getNextFallbackNetwork,
 * and hide resets it to 0. attach asks for the next provider, inflates a view in place of the
 * given container using that provider's priority, and lets the provider show into it. The static
 * dispatchCreate, dispatchResume and dispatchDestroy methods forward lifecycle events to whichever
 * slots are non-null. dispatchPause and dispatchStop call nothing. Because all of this state is
 * static, every instance and every activity share the same index and the same providers.
 */
package com.mivorio.dev130378.app241568;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements ActivityViewHandler {
    /**
     * This is a compile-time constant, so the selection branch in getNextFallbackNetwork is
     * skipped.
     */
    private static final boolean debugEnabled = false;
    private static boolean started = false;
    /**
     * Each provider slot stays null until an instance is stored in it. networkN is created lazily
     * in getNextFallbackNetwork, and every dispatch method tests each slot for null before using
     * it.
     */
    private static NoOpAdBanner networkI = null;
    private static NoOpAdNative networkN = null;
    private static NoOpAdInterstitial networkM = null;
    private static AdNetworkOne networkH = null;
    private static AdNetworkTwo networkJ = null;
    private static NoOpAdNetwork networkL = null;
    private static AdNetworkThree networkK = null;
    private static AdNetworkFour networkO = null;
    private static NoOpAdNetworkFour networkP = null;
    private static AdNetworkFive networkQ = null;
    private static NoOpAdNetworkFive networkR = null;
    private static AdNetworkSix networkS = null;
    private static NoOpAdNetworkThree networkT = null;
    private static NoOpAdNetworkTwo networkU = null;
    private static AdNetworkSeven networkV = null;

    private static final boolean testMode = false;
    /**
     * This is the highest index getNextFallbackNetwork scans; the search stops once the index
     * passes it.
     */
    private static final int maxFallbackIndex;
    /**
     * Holds the last index reached by getNextFallbackNetwork. It is shared by all instances, moved
     * forward by attach and reset to 0 by hide.
     */
    private static int fallbackIndex;
    private static int networkIdC;
    private static int networkIdD;
    private static int networkIdE;
    private static int networkIdF;
    private static int networkIdG;
    private static int networkIdH;
    private static int networkIdI;
    private static int networkIdJ;
    private static int networkIdK;
    private static int networkIdL;
    private static int networkIdM;
    private static int networkIdN;
    private static int networkIdO;
    private static int networkIdP;
    private static int networkIdQ;
    private static int networkIdR;
    private static int networkIdS;
    private static int networkIdT;
    private static int networkIdU;
    private static int networkIdV;
    private static int networkIdW;
    private static int networkIdX;
    private static int networkIdY;
    private static int networkIdZ;
    private static int networkIdA;
    private static int networkIdB;
    private static int networkIdCc;
    private static int networkIdD2;
    private static int networkIdE2;
    private static int networkIdF2;

    static {
        // All ids start at -1 except networkIdI, which starts at 0.
        networkIdC = -1;
        networkIdD = -1;
        networkIdE = -1;
        networkIdF = -1;
        networkIdG = -1;
        networkIdH = -1;
        networkIdI = 0;
        networkIdJ = -1;
        networkIdK = -1;
        networkIdL = -1;
        networkIdM = -1;
        networkIdN = -1;
        networkIdO = -1;
        networkIdP = -1;
        networkIdQ = -1;
        networkIdR = -1;
        networkIdS = -1;
        networkIdT = -1;
        networkIdU = -1;
        networkIdV = -1;
        networkIdW = -1;
        networkIdX = -1;
        networkIdY = -1;
        networkIdZ = -1;
        networkIdA = -1;
        networkIdB = -1;
        networkIdCc = -1;
        networkIdD2 = -1;
        networkIdE2 = -1;
        networkIdF2 = -1;
        // With debugEnabled false this is max(0, 9) = 9, and with it true it is max(1, 9), which
        // is still 9.
        maxFallbackIndex = Math.max((debugEnabled ? 1 : 0), 9);
    }

    /**
     * Moves fallbackIndex one step forward, then scans from there up to maxFallbackIndex for a
     * provider. It returns the provider linked to this manager, or null when none qualifies.
     * Example: with fallbackIndex 0 the scan starts at 1, every pass takes the skip branch, and
     * index climbs to 10 and stops. The method returns null and leaves fallbackIndex at 1, so a
     * second call without hide starts at 2.
     */
    private AdProvider getNextFallbackNetwork() {
        String prefix = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + fallbackIndex;

        String startMsg = "getNextFallbackNetwork starting from: " + (fallbackIndex + 1);
        int index = fallbackIndex + 1;
        // The index is stored before scanning, so repeated calls keep moving forward even when
        // nothing is found.
        fallbackIndex = index;
        AdProvider selectedNetwork = null;
        while (index <= maxFallbackIndex) {
            // Only the LeadBolt entry exists, and it is never selected unless debugging is enabled
            if (!debugEnabled || index != -1) {
                index++;
                continue;
            }
            // Recording the chosen index makes the next call resume just after it.
            fallbackIndex = index;
            // The provider is created once and cached in its static slot, so later picks and the
            // lifecycle dispatchers reuse the same instance.
            if (networkN == null) {
                networkN = new NoOpAdNative();
            }
            selectedNetwork = networkN;
            String message = "chose LeadBolt, index: " + index;
            break;
        }
        // Only a chosen provider is linked back to this manager and enabled; a null result is
        // returned unchanged.
        if (selectedNetwork != null) {
            selectedNetwork.manager = this;
            selectedNetwork.enabled = true;
        }
        return selectedNetwork;
    }

    /**
     * Does nothing when the container is null, when no provider is chosen, or when
     * ViewReplacer.inflateInPlace returns null. Otherwise the provider's tryShow runs on the
     * inflated view and its result is ignored. Each call with a non-null container uses up one
     * fallback step, even if nothing is shown.
     */
    @Override
    public final void attach(Activity activity, View container) {
        AdProvider curr;
        View actionView;
        if (container != null) {
            curr = getNextFallbackNetwork();
            if (curr != null) {
                actionView = ViewReplacer.inflateInPlace(container, curr.getPriority());
                if (actionView != null) {
                    curr.tryShow(activity, actionView);
                }
            }
        }
    }

    /**
     * Resetting the shared index makes the next attach scan from 1 again.
     */
    @Override
    public final void hide() {
        int oldIndex = fallbackIndex;
        String msg = "resetting mCurrentFallbackIndex from " + oldIndex + " to 0";
        fallbackIndex = 0;
    }

    // None of the current providers has work to do for this event
    static void dispatchPause() {
        if (networkH != null) {
            AdNetworkOne provider = networkH;
        }
        if (networkI != null) {
            NoOpAdBanner provider = networkI;
        }
        if (networkJ != null) {
            AdNetworkTwo provider = networkJ;
        }
        if (networkK != null) {
            AdNetworkThree provider = networkK;
        }
        if (networkL != null) {
            NoOpAdNetwork provider = networkL;
        }
        if (networkM != null) {
            NoOpAdInterstitial provider = networkM;
        }
        if (networkN != null) {
            NoOpAdNative provider = networkN;
        }
        if (networkO != null) {
            AdNetworkFour provider = networkO;
        }
        if (networkP != null) {
            NoOpAdNetworkFour provider = networkP;
        }
        if (networkQ != null) {
            AdNetworkFive provider = networkQ;
        }
        if (networkR != null) {
            NoOpAdNetworkFive provider = networkR;
        }
        if (networkS != null) {
            AdNetworkSix provider = networkS;
        }
        if (networkT != null) {
            NoOpAdNetworkThree provider = networkT;
        }
        if (networkU != null) {
            NoOpAdNetworkTwo provider = networkU;
        }
        if (networkV != null) {
            AdNetworkSeven provider = networkV;
        }
    }

    // None of the current providers has work to do for this event
    static void dispatchStop() {
        if (networkH != null) {
            AdNetworkOne provider = networkH;
        }
        if (networkI != null) {
            NoOpAdBanner provider = networkI;
        }
        if (networkJ != null) {
            AdNetworkTwo provider = networkJ;
        }
        if (networkK != null) {
            AdNetworkThree provider = networkK;
        }
        if (networkL != null) {
            NoOpAdNetwork provider = networkL;
        }
        if (networkM != null) {
            NoOpAdInterstitial provider = networkM;
        }
        if (networkN != null) {
            NoOpAdNative provider = networkN;
        }
        if (networkO != null) {
            AdNetworkFour provider = networkO;
        }
        if (networkP != null) {
            NoOpAdNetworkFour provider = networkP;
        }
        if (networkQ != null) {
            AdNetworkFive provider = networkQ;
        }
        if (networkR != null) {
            NoOpAdNetworkFive provider = networkR;
        }
        if (networkS != null) {
            AdNetworkSix provider = networkS;
        }
        if (networkT != null) {
            NoOpAdNetworkThree provider = networkT;
        }
        if (networkU != null) {
            NoOpAdNetworkTwo provider = networkU;
        }
        if (networkV != null) {
            AdNetworkSeven provider = networkV;
        }
    }

    static void doNothing() {
    }

    /**
     * Forwards onCreate to each non-null slot in the fixed order H, I, J, K, L, M, N, O, P, Q, R,
     * S, T, U, V. Before any provider has been stored, this call does nothing.
     */
    static void dispatchCreate(Activity activity) {
        if (networkH != null) networkH.onCreate(activity);
        if (networkI != null) networkI.onCreate(activity);
        if (networkJ != null) networkJ.onCreate(activity);
        if (networkK != null) networkK.onCreate(activity);
        if (networkL != null) networkL.onCreate(activity);
        if (networkM != null) networkM.onCreate(activity);
        if (networkN != null) networkN.onCreate(activity);
        if (networkO != null) networkO.onCreate(activity);
        if (networkP != null) networkP.onCreate(activity);
        if (networkQ != null) networkQ.onCreate(activity);
        if (networkR != null) networkR.onCreate(activity);
        if (networkS != null) networkS.onCreate(activity);
        if (networkT != null) networkT.onCreate(activity);
        if (networkU != null) networkU.onCreate(activity);
        if (networkV != null) networkV.onCreate(activity);
    }

    /**
     * Uses the same slot order as dispatchCreate and reaches only providers already stored.
     */
    static void dispatchResume(Activity activity) {
        if (networkH != null) networkH.onResume(activity);
        if (networkI != null) networkI.onResume(activity);
        if (networkJ != null) networkJ.onResume(activity);
        if (networkK != null) networkK.onResume(activity);
        if (networkL != null) networkL.onResume(activity);
        if (networkM != null) networkM.onResume(activity);
        if (networkN != null) networkN.onResume(activity);
        if (networkO != null) networkO.onResume(activity);
        if (networkP != null) networkP.onResume(activity);
        if (networkQ != null) networkQ.onResume(activity);
        if (networkR != null) networkR.onResume(activity);
        if (networkS != null) networkS.onResume(activity);
        if (networkT != null) networkT.onResume(activity);
        if (networkU != null) networkU.onResume(activity);
        if (networkV != null) networkV.onResume(activity);
    }

    /**
     * Calls onDestroy on each stored provider but leaves the static slots filled, so the same
     * instances remain cached for later dispatches.
     */
    static void dispatchDestroy(Activity activity) {
        if (networkH != null) networkH.onDestroy(activity);
        if (networkI != null) networkI.onDestroy(activity);
        if (networkJ != null) networkJ.onDestroy(activity);
        if (networkK != null) networkK.onDestroy(activity);
        if (networkL != null) networkL.onDestroy(activity);
        if (networkM != null) networkM.onDestroy(activity);
        if (networkN != null) networkN.onDestroy(activity);
        if (networkO != null) networkO.onDestroy(activity);
        if (networkP != null) networkP.onDestroy(activity);
        if (networkQ != null) networkQ.onDestroy(activity);
        if (networkR != null) networkR.onDestroy(activity);
        if (networkS != null) networkS.onDestroy(activity);
        if (networkT != null) networkT.onDestroy(activity);
        if (networkU != null) networkU.onDestroy(activity);
        if (networkV != null) networkV.onDestroy(activity);
    }
}
