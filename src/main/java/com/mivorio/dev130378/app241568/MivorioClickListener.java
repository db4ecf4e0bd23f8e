/*
 * Opens the fixed profile URL in whatever app handles a view intent, and shows a short toast
 * naming the URL when no app can.
 */
package com.mivorio.dev130378.app241568;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

/** Opens the maker's page (the link of the About dialog) when its logo or banner is tapped. */
final class MivorioClickListener implements View.OnClickListener {
    /**
     * Also put into the failure toast through the failed_to_open_url format.
     */
    static final String MAKER_URL = "http://www.mivorio.example/profiles/appmaker";

    private final Context context;

    MivorioClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MAKER_URL)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.failed_to_open_url, MAKER_URL),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
