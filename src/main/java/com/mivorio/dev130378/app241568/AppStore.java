/*
 * Lists three app stores, each tagged with an int. detectStore returns the first store in
 * declaration order whose tag is 0, or GOOGLE_PLAY if none is.
 */
package com.mivorio.dev130378.app241568;

public enum AppStore {
    GOOGLE_PLAY(0),
    AMAZON_APP_STORE(1),
    SAMSUNG_APP_STORE(2);

    private final int n;

    private AppStore(int i) {
        this.n = i;
    }

    /**
     * With the tags as declared, GOOGLE_PLAY has tag 0, so it is the store returned.
     */
    public static AppStore detectStore() {
        return GOOGLE_PLAY.n == 0 ?
                GOOGLE_PLAY :
                AMAZON_APP_STORE.n == 0 ?
                        AMAZON_APP_STORE :
                        SAMSUNG_APP_STORE.n == 0 ?
                                SAMSUNG_APP_STORE :
                                GOOGLE_PLAY;
    }
}
