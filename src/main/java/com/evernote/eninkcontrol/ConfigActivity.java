/*
 * Shows the ink settings screen as a list of headers and copies each changed preference into the
 * shared EInkSettings object. Both nested fragments inflate their preference XML against the file
 * named "ENInkControl_prefs". The activity listens on the settings object's SharedPreferences from
 * onCreate to onDestroy and parses each changed value into the matching field.
 */
package com.evernote.eninkcontrol;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.evernote.eninkcontrol.config.EInkSettings;
import com.obnevio.evertask.R;

import java.util.List;
import java.util.Objects;

public class ConfigActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	EInkSettings config;
	
	@Override
	protected boolean isValidFragment(String fragmentName) {
	     // Only the two nested fragment classes may be opened from a header; any other name,
	     // including null, returns false and is refused.
	     return DevPrefsFragment.class.getName().equals(fragmentName)
	     	|| AppPrefsFragment.class.getName().equals(fragmentName);
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.preference_headers, target);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = EInkSettings.getInstance(this);
		
		SharedPreferences prefs = config.getPrefs();
		prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so that change callbacks stop once the activity
		// is destroyed.
		config.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		EInkSettings c = config;
		Objects.requireNonNull(c);
		// List values arrive as strings. After trimming, "1" and "2" map to 1 and 2, and anything
		// else, such as "3" or "", maps to 0. The default for getString is the current value as
		// text, so if the key is removed while shapesReco is 2, it reads "2" and keeps 2.
		if (key.equals("ShapesReco")) {
			int oldValue = c.shapesReco;
			String newValueStr = sharedPreferences.getString("ShapesReco", c.shapesReco+"");
			newValueStr = newValueStr.trim();
			if ("1".equals(newValueStr)) c.shapesReco = 1;
			else if ("2".equals(newValueStr)) c.shapesReco = 2;
			else c.shapesReco = 0;
			int newValue = c.shapesReco;
		}
		
		// Uses the same 0/1/2 mapping as ShapesReco. The branches below use the current field as
		// the default, so a removed key leaves its field unchanged, and unlisted keys are ignored.
		if (key.equals("PageScroll")) {
			String newValueStr = sharedPreferences.getString("PageScroll", c.pageScroll+"");
			newValueStr = newValueStr.trim();
			if ("1".equals(newValueStr)) c.pageScroll = 1;
			else if ("2".equals(newValueStr)) c.pageScroll = 2;
			else c.pageScroll = 0;
		}
		else if (key.equals("Rated")) {
			c.rated = sharedPreferences.getBoolean("Rated", c.rated);
		}
		else if (key.equals("LockToPortrait")) {
			c.lockToPortrait = sharedPreferences.getBoolean("LockToPortrait", c.lockToPortrait);
		}
		else if (key.equals("CreateIosSizedNotebooks")) {
			c.createIosSizedNotebooks = sharedPreferences.getBoolean("CreateIosSizedNotebooks", c.createIosSizedNotebooks);
		}
		else if (key.equals("SmallStrokeSize")) {
			c.smallStrokeSize = sharedPreferences.getInt("SmallStrokeSize", c.smallStrokeSize);
		}
		else if (key.equals("LastPenColor")) {
			c.lastPenColor = sharedPreferences.getInt("LastPenColor", c.lastPenColor);
		}
		else if (key.equals("LastPenStyle")) {
			c.lastPenStyle = sharedPreferences.getInt("LastPenStyle", c.lastPenStyle);
		}
	}
	
	public static class AppPrefsFragment extends PreferenceFragment
	 {
	     @Override
	     public void onCreate(Bundle savedInstanceState)
	     {
	    	 super.onCreate(savedInstanceState);
	    	 // Must run before addPreferencesFromResource so the inflated preferences read and
	    	 // write the named file, not the default one.
	    	 getPreferenceManager().setSharedPreferencesName("ENInkControl_prefs");
	    	 this.addPreferencesFromResource(R.xml.preferences_app);
	     }
	}

	public static class DevPrefsFragment extends PreferenceFragment
	 {
	     @Override
	     public void onCreate(Bundle savedInstanceState)
	     {
	    	 super.onCreate(savedInstanceState);
	    	 getPreferenceManager().setSharedPreferencesName("ENInkControl_prefs");
	    	 addPreferencesFromResource(R.xml.preferences_dev);
	     }
	}
	
}
