/*
 * Lets the user choose a directory by browsing the file system in a list dialog, and stores its
 * path as a string. Opening the dialog starts from the saved path, or from "/" if that path no
 * longer exists. browseTo refills mFiles with the parent entry and the qualifying subdirectories,
 * updates the path label, and sets name. Tapping a row browses into that directory. OK persists
 * name, the directory currently shown, so the user confirms by navigating into the folder rather
 * than selecting a row.
 */
package gloom.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import gloom.FileBrowser.FileSorter;
import gloom.FileBrowser.IconView;
import gloom.notepad.R;

import java.io.File;
import java.util.ArrayList;

public class FolderPreference extends DialogPreference implements AdapterView.OnItemClickListener{

	/**
	 * Directory whose contents are listed; IconAdapter compares entries against it to spot the
	 * ".." row.
	 */
	private File mCurrentDir;
	/**
	 * Rows of the list: the parent directory when one exists, followed by the listed
	 * subdirectories, in FileSorter's order.
	 */
	private ArrayList<File> mFiles;
	private ListView mList;
	private LinearLayout linearLayout;
	/**
	 * Path of the directory now on screen; this is the value persisted on OK.
	 */
	private String name;
	private String path;
	private String defValue;
	/**
	 * Set from the showCannotWrite attribute. When true, directories that cannot be written are
	 * listed too.
	 */
	private boolean showCannotWrite = false;
	
	public FolderPreference(Context context, AttributeSet attrs){
		super(context, attrs);
		
		setPositiveButtonText(R.string.button_ok);
		setNegativeButtonText(R.string.button_cancel);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Reads the saved path, or the DirDefDef string resource when nothing has been saved yet.
        path = settings.getString(getKey(), getContext().getString(R.string.DirDefDef));
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FolderPreference);
		showCannotWrite = a.getBoolean(R.styleable.FolderPreference_showCannotWrite, false);
		a.recycle();
	}
	
	
	@Override
	protected View onCreateDialogView()
	{
		 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		 // Read again on every open, so the browser starts at the last confirmed folder rather
		 // than where the previous dialog was left.
		 path = settings.getString(getKey(), getContext().getString(R.string.DirDefDef));
		 File nfile = new File(path);
		 if (!nfile.exists()){
			 path = "/";
		 }
		 File nfile2 = new File(path);
		 name = nfile2.getPath();

		mFiles = new ArrayList<File>();
		mList = new ListView(getContext());
		mList.setOnItemClickListener(this);
		
		linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setGravity(Gravity.CENTER);
		TextView pathLabel = new TextView(getContext());
		// The fixed id lets browseTo find the label again inside linearLayout.
		pathLabel.setId(1023);

		linearLayout.addView(pathLabel);
		linearLayout.addView(mList);
		
		browseTo(nfile2);
		mList.setAdapter(new IconAdapter());
		
		return linearLayout;
	}
	@Override
	protected void onDialogClosed(boolean positiveResult) {

		// When the user selects "OK", persist the new value
		if (positiveResult) {

			// The listener and the stored value are both the full path of the directory being
			// shown.
			callChangeListener(name);
			persistString(name);

		}

	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		defValue = a.getString(index);

		return defValue;

	}
	
	public CharSequence getText() {

		// The summary shows the stored path itself, or the XML default when none has been saved.
		return getPersistedString(defValue);
		
	}
	
	
	private synchronized void browseTo(final File location)
	{
		mCurrentDir = location;
		mFiles.clear();
		TextView pathLabel = (TextView) linearLayout.findViewById(1023);
		pathLabel.setText(mCurrentDir.getPath());
		// Browsing alone updates name, so pressing OK accepts whatever directory is shown at that
		// moment.
		name = mCurrentDir.getPath();

		// The root directory has no parent, so "/" lists no ".." entry.
		if(location.getParentFile() != null)
			mFiles.add(mCurrentDir.getParentFile());

		// A location that can't be listed, such as a file, shows only "..".
		File[] files = mCurrentDir.listFiles();
		if(files != null)
		for(File file : files)
		{
			
			// Only readable directories are listed, and they must also be writable unless
			// showCannotWrite is set.
			if(file.isDirectory() && (file.canWrite() || showCannotWrite) && file.canRead() && file.isDirectory())
				mFiles.add(file);
		}
		FileSorter f = new FileSorter();
		// Sorting happens after the parent is added, so the parent is not guaranteed to stay
		// first; getView checks for it explicitly.
		mFiles = (ArrayList<File>) f.sort(mFiles);
		// Replaces the adapter so the list redraws from the refilled mFiles.
		if (mList != null)
			mList.setAdapter(new IconAdapter());

	}
	
	
	public class IconAdapter extends BaseAdapter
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
			int iconId;
			String filename;
			String fileattr = null;
			
			// The first entry is the parent directory unless it is a child of the current one
			if(position == 0 && (currentFile.getParentFile() == null || currentFile.getParentFile().getAbsolutePath().compareTo(mCurrentDir.getAbsolutePath()) != 0))
			{
				iconId = R.drawable.ic_browser_updirectory;
				filename = "..";
			}
			else
			{
				iconId = getIconId(position);
				filename = currentFile.getName();
				// Attribute text is the modification time followed by read and write flags, for
				// example "rw" or "r-" for a read-only folder.
				fileattr = DateFormat.format("yyyy-MM-dd hh:mm", currentFile.lastModified()) + " ";
				if (currentFile.canRead()){

					fileattr = fileattr + "r";
				}
				else
					fileattr = fileattr + "-";
				if (currentFile.canWrite()){

					fileattr = fileattr + "w";
				}
				else
					fileattr = fileattr + "-";
			}
			
			IconView icon;
			
			// Recycled rows are reused and all three fields are reset, so no text or icon carries
			// over from the row they showed before.
			if(convertView == null)
			{
				icon = new IconView(getContext(), iconId, filename, fileattr);
			}
			else
			{
				icon = (IconView) convertView;
				icon.setIconResId(iconId);
				icon.setFileName(filename);
				icon.setFileAttr(fileattr);
			}
			
			return icon;
		}
		
		private int getIconId(int position)
		{
			File file = mFiles.get(position);
			
			// Every listed entry passes the isDirectory filter in browseTo, so the unknown icon
			// appears only if the entry is no longer a directory.
			if(file.isDirectory())
				return R.drawable.ic_browser_directory;
			
			return R.drawable.ic_browser_unknown;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id equals its position (see getItemId), so this is the tapped entry; choosing
		// ".." moves up a level.
		File file = mFiles.get((int) id);
		
		browseTo(file);
		
	}

}
