package com.mivorio.dev130378.app241568;

/** The app's analytics, switched off in this build: one instance, which records nothing. */
final class AnalyticsHelper {
    /**
     * Made with the class, so getInstance never returns null.
     */
    private static final AnalyticsHelper instance = new AnalyticsHelper();

    private AnalyticsHelper() {
    }

    static AnalyticsHelper getInstance() {
        return instance;
    }
}
