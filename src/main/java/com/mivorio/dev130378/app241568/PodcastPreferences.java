/*
 * Shows a settings screen built from an XML resource and keeps the summary of each list setting
 * showing the label the user picked. A static helper lets other code read the default play mode,
 * falling back to STREAM. onCreate loads the screen and finds the play-mode list. onResume then
 * fills in that list's summary and registers this activity for change callbacks, so the summary is
 * right both on entry and after each edit.
 */
package com.mivorio.dev130378.app241568;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    private ListPreference playModePreference;
    
    
    /**
     * Starts from STREAM and uses it again as the default string when no value is stored.
     * PlayerType.valueOf throws IllegalArgumentException if the stored text names no PlayerType
     * constant.
     */
    public static PlayerType getDefaultPlayMode(Context context) {
        PlayerType result = PlayerType.STREAM;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            result = PlayerType.valueOf(prefs.getString("DEFAULT_PLAY_MODE", PlayerType.STREAM.name()));
        }
        
        return result;
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_prefs);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureDisplay(actionBar, true, false);
            ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            actionBar.setHomeButtonEnabled(false);
        }
        
        // The key must match the one read by getDefaultPlayMode, because both refer to the same
        // stored setting.
        playModePreference = (ListPreference)this.getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Sets the visible label (getEntry) rather than the stored value. It relies on onCreate
        // having found playModePreference first.
        playModePreference.setSummary(playModePreference.getEntry().toString());
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only preferences on this screen are found. Keys that are absent give null, and non-list
        // preferences fail the instanceof test, so both are ignored.
        Preference pref = findPreference(key);
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference)pref;
            pref.setSummary(listPref.getEntry());
        }        
    }
    

    
    @Override
    protected void onStart() {
        super.onStart();
        
    }
    
    
    @Override
    protected void onStop() {
        super.onStop();
        
        LifecycleHelper.onStop(this);
    }
    

}
