/*
 * Builds a list preference of every character set the Java runtime reports, in the map's sorted
 * order, with an "Auto" choice first. Entries and values are identical strings, so the stored
 * value is the charset name itself or "Auto".
 */
package gloom.Preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.SortedMap;

public class FontCharsetPreference extends ListPreference {
	private CharSequence[] mEntries;
	private CharSequence[] mEntryValues;

	public FontCharsetPreference(Context context, AttributeSet attrs) {
		 super(context, attrs);
		 SortedMap<String, Charset> charsetsMap = Charset.availableCharsets();

		 // One extra slot at index 0 holds "Auto", so charset k of the map ends up at index k+1.
		 mEntries =new CharSequence[charsetsMap.keySet().size()+1];
		  mEntryValues = new CharSequence[charsetsMap.keySet().size()+1];

		 int i=0;

		 mEntries[i]="Auto";
		 mEntryValues[i]="Auto";
		 i++;

		 // i starts at 1 after "Auto" and advances with the iterator, filling each remaining slot
		 // exactly once.
		 for(Iterator<String> it=charsetsMap.keySet().iterator(); it.hasNext(); i++) {
		  CharSequence charsetName = it.next();

		  mEntries[i] = charsetName;
		  mEntryValues[i] = charsetName;
		 }

		 setEntries(mEntries);
		 setEntryValues(mEntryValues);
		}

}
