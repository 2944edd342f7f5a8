/*
 * Lets the user choose a font file from a list dialog in which each row is drawn in its own
 * typeface. The list holds every non-directory file in /system/fonts. When the fontStrange setting
 * is on, it also holds files with a font extension from the configured font directory. Tapping a
 * row records its path and name and retitles the dialog. OK persists the path and passes only the
 * file name to the change listener. The summary shows just the file name of the stored path.
 */
package gloom.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import gloom.notepad.R;

import java.io.File;
import java.util.ArrayList;

public class FontPreferences extends DialogPreference implements AdapterView.OnItemClickListener{
	  /**
	   * Matching is case-sensitive, so only these exact spellings count: "a.Ttf" is not accepted.
	   */
	  private String[] mFilters = {".ttf", ".ttc",".TTF", ".TTC", ".otf", ".OTF"};
	private ArrayList<File> mFiles;
	private ListView mList;
	private String name;
	private String path;
	private String defValue;

	
	public FontPreferences(Context context, AttributeSet attrs){
		super(context, attrs);
		
		setPositiveButtonText(R.string.button_ok);
		setNegativeButtonText(R.string.button_cancel);

	}
	
	
	@Override
	protected View onCreateDialogView()
	{
		 // Starts from the stored font, so OK with no row tapped keeps it.
		 path = getPersistedString(defValue);
		 // Short file name shown to the change listener; kept in step with path.
		 name = new File(path).getName();

		mFiles = new ArrayList<File>();
		browseTo();
		mList = new ListView(getContext());
		mList.setAdapter(new FontAdapter());
		mList.setOnItemClickListener(this);
		
		return mList;
	}
	@Override
	protected void onDialogClosed(boolean positiveResult) {

		// When the user selects "OK", persist the new value
		if (positiveResult) {

			callChangeListener(name);
			// The full path is stored, while the listener above gets only the file name.
			persistString(path);

		}

	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		defValue = a.getString(index);

		return defValue;

	}
	
	public CharSequence getText() {

		String path = getPersistedString(defValue);
		File file = new File(path);
		return file.getName();
		
	}
	
	
	private synchronized void browseTo()
	{
		
		mFiles.clear();
		File systemFontDir = new File("/system/fonts/");
		for(File file : systemFontDir.listFiles())
		{
			
			// Every non-directory file in /system/fonts is listed, without the extension filter
			// used for the extra directory.
			if(!file.isDirectory() )
				mFiles.add(file);
		}
			
		
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
	    // The fontStrange setting decides whether a second, user-configured directory is scanned.
	    boolean fontStrange = settings.getBoolean(getContext().getString(R.string.fontStrange), false);

	    // When fontStrange is on, matching files from the configured directory are added. If it is
	    // missing, root is used; one that can't be listed adds nothing.
	    if (fontStrange){
			 // The directory comes from the fontDir setting, or from the fontDirDef resource when
			 // it has not been set.
			 File nfile = new File(settings.getString(getContext().getString(R.string.fontDir), getContext().getString(R.string.fontDirDef)));
			 File fontDir;
			 if (!nfile.exists()){
				  fontDir = new File("/");
			 }
			 else fontDir = nfile;

			File[] files = fontDir.listFiles();
			if(files != null)
			for(File file : files)
			{
				
				if(!file.isDirectory())
					for (String ext : mFilters) {
		    			// The suffixes are mutually exclusive, so a file is added at most once:
		    			// "Mono.TTF" matches only ".TTF".
		    			if (file.getName().endsWith(ext))
		    				mFiles.add(file);
					}
			}
	    }
		if (mList != null)
			mList.setAdapter(new FontAdapter());

	}
	
	
	public class FontAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return mFiles.size();
		}
		
		public Object getItem(int position)
		{
			return mFiles.get(position);
		}
	
		public long getItemId(int arg0)
		{
			return arg0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			File currentFile = mFiles.get(position);
			
			// A fresh row is built on every call and convertView is ignored, so each row loads its
			// typeface again.
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView name = new TextView(getContext());
			// The file is loaded as a Typeface so that its name is rendered in that font as a
			// preview.
			Typeface type = Typeface.createFromFile(currentFile.getPath());           
			name.setTypeface(type);
			name.setText(currentFile.getName());
			name.setPadding(5, -1, -1, 5);
			TextView attrs = new TextView(getContext());
			attrs.setText(currentFile.getPath());
			attrs.setPadding(5, -1, -1, 5);
			
			layout.addView(name);
			layout.addView(attrs);
			return layout;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id equals its position (see getItemId), so this is the tapped file.
		File currentFile = mFiles.get((int) id);
	    this.getDialog().setTitle(getTitle()+": "+currentFile.getName());
	    name = currentFile.getName();
	    // Only the fields change here; nothing is stored until OK, so Cancel keeps the previous
	    // font.
	    path = currentFile.getPath();
		
	}

}
