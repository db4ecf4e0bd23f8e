package com.mivorio.dev130378.app241568;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialog {
	
    /**
     * Returns the installed package's versionName, or the empty string when the lookup throws
     * NameNotFoundException.
     */
    private static String getAppVersionName(Context context) {
        String versionName = "";

        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            versionName = packageInfo.versionName;

        } catch (final PackageManager.NameNotFoundException e) {
            // keep the empty version name
        }
        return versionName;
    }

	static AlertDialog createAboutDialog(Context context) {
		final String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));

        // Wrapping the context in the AboutDialog style makes both the inflated view and the
        // AlertDialog built below use that theme.
        final Context dialogContext = new ContextThemeWrapper(context, R.style.AboutDialog);

        final View view = View.inflate(dialogContext, R.layout.about_dialog, null);

        final TextView version = ((TextView)view.findViewById(R.id.app_version));
        // Every findViewById result is null-checked, so a layout without this view still produces
        // a working dialog.
        if (version != null)
            version.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version,
                    getAppVersionName(context))));

        final TextView developedBy = ((TextView)view.findViewById(R.id.app_developer));
        if (developedBy != null) {
            // The movement method must be set so the anchor in the HTML text responds to taps; the
            // view is then made visible whatever its layout default is.
            developedBy.setMovementMethod(LinkMovementMethod.getInstance());
            developedBy.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b><a href=\"http:" +
                    "//www.mivorio.example/profiles/appmaker\">appmaker</a></b>")));
            developedBy.setVisibility(View.VISIBLE);
        }

        final TextView appVersions = ((TextView)view.findViewById(R.id.build_version));
        if (appVersions != null)
            appVersions.setText(context.getString(R.string.about_dialog_build_version, "4.6.2" + "/" + "336"));

        final TextView copyright = ((TextView)view.findViewById(R.id.copyright));
        if (copyright != null)
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));

        // One listener instance is shared by the logo and the banner below.
        final MivorioClickListener clickListener = new MivorioClickListener(context);

  		final View divider = view.findViewById(R.id.about_separator);
  		if (divider != null) divider.setVisibility(View.GONE);
        
        final TextView mivorio = ((TextView)view.findViewById(R.id.about_mivorio));
        if (mivorio != null) {
        	mivorio.setMovementMethod(LinkMovementMethod.getInstance());
        	mivorio.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb, "<b><a href=" +
                "\"http://www.mivorio.example/profiles/appmaker\">Mivorio</a></b>")));                	
        }
    	final View logo = view.findViewById(R.id.mivorio_logo);
    	if (logo != null) logo.setOnClickListener(clickListener);
    	final View banner = view.findViewById(R.id.mivorio_banner);
    	if (banner != null) banner.setOnClickListener(clickListener);
  		final TextView custom = ((TextView)view.findViewById(R.id.custom_text));
  		if (custom != null) custom.setVisibility(View.GONE);

        AnalyticsHelper.getInstance();
        final View analyticsNotice = view.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) analyticsNotice.setVisibility(View.GONE);
		
		// The OK button has a null listener, so tapping it only dismisses the dialog.
		return new AlertDialog.Builder(dialogContext)
			.setTitle(title)
			.setView(view)
			.setPositiveButton(android.R.string.ok, null)
			.setIcon(R.drawable.ic_launcher_icon)
			.create();
	}
}
