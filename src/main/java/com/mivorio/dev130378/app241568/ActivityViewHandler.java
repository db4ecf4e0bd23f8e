/*
 * Contract for attaching a view to an activity and later hiding it.
 */
package com.mivorio.dev130378.app241568;

import android.app.Activity;
import android.view.View;

public interface ActivityViewHandler {
    void attach(Activity activity, View view);

    void hide();
}
