/*
 * Shows a confirmation dialog with OK and No buttons; choosing OK empties the recent files list
 * through RecentFiles, while any other close leaves it unchanged.
 */
package gloom.Preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import gloom.Components.RecentFiles;
import gloom.notepad.R;

public class ClickPreferences extends DialogPreference  {
	
	
	public ClickPreferences(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs, 0);
		setPositiveButtonText(R.string.button_ok);
		setNegativeButtonText(R.string.button_no);
	}
	 @Override
	    protected void onDialogClosed(boolean positiveResult) {
	        // When the user selects "OK", clear the recent files list
	        if (positiveResult) {
	        	// A new RecentFiles is built from this preference's context on each confirm, so
	        	// nothing is kept between dialogs.
	        	RecentFiles recentFiles = new RecentFiles(getContext());
	        	recentFiles.clear();
	        	
	        }
	    }
}
