/*
 * Settings screen for the notepad. onCreate loads the preference layout and applies the saved
 * screen orientation. It then gives each preference a summary showing its current value and
 * registers the activity as its change listener. onPreferenceChange then keeps each summary in
 * step with newly chosen values. It relies on the entry-label arrays that onCreate caches, so
 * onCreate must run before any change arrives.
 */
package gloom.notepad;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import gloom.Preferences.ColorDialogPreference;
import gloom.Preferences.FolderPreference;
import gloom.Preferences.FontCharsetPreference;
import gloom.Preferences.FontPreferences;
import gloom.Preferences.NumPreference;

public class PreferenceActivity extends android.preference.PreferenceActivity implements Preference.OnPreferenceChangeListener{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		//OnOrientation
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The orientation is stored as a numeric string, so text that is not a number throws
		// NumberFormatException. For example, "2" selects landscape, and any number other than 1
		// to 3 falls back to portrait.
		int screenOrient = Integer.parseInt(settings.getString(getString(R.string.screenOrient), getString(R.string.screenOrientDef)));
		switch(screenOrient){
		case 1:{setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;}
		case 2:{setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;}
		case 3:{setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); break;}
		default:{setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;}
		}
		
		// Each cast assumes the layout declares this preference type under this key. A different
		// type throws ClassCastException, and a missing key returns null and fails on the next
		// call.
		FontCharsetPreference Encoding = (FontCharsetPreference)findPreference(getString(R.string.textEncoding));
		// Shows the current value as soon as the screen opens. List-style preferences show the
		// entry label rather than the stored value.
		Encoding.setSummary(Encoding.getEntry());
		Encoding.setOnPreferenceChangeListener(this);
		
		NumPreference recentCount = (NumPreference)findPreference(getString(R.string.recentCount));
		recentCount.setSummary(recentCount.getText());
		recentCount.setOnPreferenceChangeListener(this);
		
		ColorDialogPreference textColor = (ColorDialogPreference)findPreference(getString(R.string.textColor));
		textColor.setSummary(textColor.getText());
		textColor.setOnPreferenceChangeListener(this);

		ColorDialogPreference BackgroundColor = (ColorDialogPreference)findPreference(getString(R.string.BackgroundColor));
		BackgroundColor.setSummary(BackgroundColor.getText());
		BackgroundColor.setOnPreferenceChangeListener(this);
		
		FontPreferences fontPreferences  = (FontPreferences)findPreference(getString(R.string.typeface));
		fontPreferences.setSummary(fontPreferences.getText());
		fontPreferences.setOnPreferenceChangeListener(this);
		
		FolderPreference fontDirPreference  = (FolderPreference)findPreference(getString(R.string.fontDir));
		fontDirPreference.setSummary(fontDirPreference.getText());
		fontDirPreference.setOnPreferenceChangeListener(this);
		
		FolderPreference dirPreference  = (FolderPreference)findPreference(getString(R.string.DirDef));
		dirPreference.setSummary(dirPreference.getText());
		dirPreference.setOnPreferenceChangeListener(this);
		
		ListPreference keyBack = (ListPreference)findPreference(getString(R.string.keyBackk));
		keyBack.setSummary(keyBack.getEntry());
		keyBack.setOnPreferenceChangeListener(this);		
		// Cached so onPreferenceChange can turn a newly stored number back into its label.
		keyBackEntries = keyBack.getEntries();
		
		// Registered like the others, although no summary is set on this screen.
		PreferenceScreen ps = (PreferenceScreen)findPreference(getString(R.string.fontOpt));
		ps.setOnPreferenceChangeListener(this);
		
		ListPreference scrOr = (ListPreference)findPreference(getString(R.string.screenOrient));
		scrOr.setSummary(scrOr.getEntry());
		scrOr.setOnPreferenceChangeListener(this);
		screenOrientEntries = scrOr.getEntries();
		
		ListPreference menuOpt = (ListPreference)findPreference(getString(R.string.menuOpt));
		menuOpt.setSummary(menuOpt.getEntry());
		menuOpt.setOnPreferenceChangeListener(this);
		menuOptEntries = menuOpt.getEntries();
		
		ColorDialogPreference colorSearch = (ColorDialogPreference)findPreference(getString(R.string.searchColor));
		colorSearch.setSummary(colorSearch.getText());
		colorSearch.setOnPreferenceChangeListener(this);
		
		ListPreference fileFormat = (ListPreference)findPreference(getString(R.string.fileFormat));
		fileFormat.setSummary(fileFormat.getEntry());
		fileFormat.setOnPreferenceChangeListener(this);
		
		NumPreference textSize = (NumPreference)findPreference(getString(R.string.textSize));
		textSize.setSummary(textSize.getText());
		textSize.setOnPreferenceChangeListener(this);
		
	}
	public boolean onPreferenceChange(Preference preference, Object obj) {
		// Starts by showing the raw new value. This assumes every listened preference passes a
		// CharSequence, and the list cases below replace it with a label.
		preference.setSummary((CharSequence)obj);
		if (preference instanceof ListPreference){
			if (getString(R.string.keyBackk).equals(preference.getKey())){
				// Stored values are treated as 1-based positions in the entry list: value "3"
				// shows keyBackEntries[2]. A value of 0, or one past the list length, throws
				// ArrayIndexOutOfBoundsException.
				int n = Integer.parseInt(obj.toString());
				preference.setSummary(keyBackEntries[n-1]);
			}
			
			if (getString(R.string.screenOrient).equals(preference.getKey())){
				int n = Integer.parseInt(obj.toString());
				preference.setSummary(screenOrientEntries[n-1]);
			}
			
			if (getString(R.string.menuOpt).equals(preference.getKey())){
				int n = Integer.parseInt(obj.toString());
				preference.setSummary(menuOptEntries[n-1]);
			}
		}
		// Returning true lets every change be saved.
		return true;		
	}
	
	/**
	 * Set only in onCreate and read only in onPreferenceChange.
	 */
	CharSequence keyBackEntries[];
	CharSequence screenOrientEntries[];
	CharSequence menuOptEntries[];
}
