/*
 * Keeps a most-recent-first list of opened files in the private preferences file "menu_recent" and
 * presents it as a list adapter. Entries sit under keys fileName1..fileNameN and
 * filePath1..filePathN, with N stored under "count" and slot 1 holding the newest. getList loads
 * them into two parallel lists for FileAdapter, and add rewrites the whole store with the new file
 * in front.
 */
package gloom.Components;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class RecentFiles {
	private Context mContext;

	private int mCount = 0;
	private ArrayList<String> fileName;
	private ArrayList<String> filePath;
	
	public RecentFiles(Context context) {
		mContext = context;
	}

	/**
	 * Must run before the adapter is used, since FileAdapter reads the lists loaded here; a
	 * missing key yields the string "null".
	 */
	public ListAdapter getList() {
    	SharedPreferences settings = mContext.getSharedPreferences("menu_recent", Context.MODE_PRIVATE);
    	mCount = settings.getInt("count", 0);
    	fileName = new ArrayList<String>();
    	filePath = new ArrayList<String>();
    	for(int i=1; i<=mCount; i++) {
    		fileName.add(settings.getString("fileName" + String.valueOf(i), "null"));
    		filePath.add(settings.getString("filePath" + String.valueOf(i), "null"));
    	}
		FileAdapter adapter = new FileAdapter();
		return adapter;
	}

	public void add(File file) {
		SharedPreferences settings = mContext.getSharedPreferences("menu_recent", Context.MODE_PRIVATE);
		mCount = settings.getInt("count", 0);
    	fileName = new ArrayList<String>();
    	filePath = new ArrayList<String>();
    	for(int i=1; i<=mCount; i++) {
    		fileName.add(settings.getString("fileName" + String.valueOf(i), "null"));
    		filePath.add(settings.getString("filePath" + String.valueOf(i), "null"));
    	}
        // The length limit lives in the app's default preferences under "recentCount" and is 5 if
        // unset.
        SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(mContext);
        int recentCount = settings1.getInt("recentCount", 5);
    	SharedPreferences settings2 = mContext.getSharedPreferences("menu_recent", Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = settings2.edit();
    	// The store is wiped before rewriting, so slots past the new count do not linger.
    	edit.clear();
    	edit.commit();
    	edit.putString("fileName" + String.valueOf(1), file.getName());
    	edit.putString("filePath" + String.valueOf(1), file.getPath());
    	// Leaves room for the new entry: with limit 5 and 5 stored, old slots 1 to 4 move to 2 to
    	// 5, old slot 5 is dropped, and count stays 5. The same file added twice gets two entries.
    	if(mCount > recentCount - 1) mCount = recentCount - 1;
    	int i = 0;
    	while(i < mCount) {
    		edit.putString("fileName" + String.valueOf(i+2), fileName.get(i));
    		edit.putString("filePath" + String.valueOf(i+2), filePath.get(i));
    		i = i + 1;
    	}
    	mCount = mCount + 1;
    	edit.putInt("count", mCount);
    	edit.commit();
	}

	/**
	 * Removes every key, count included, so getList then returns an empty adapter.
	 */
	public void clear() {
    	SharedPreferences settings = mContext.getSharedPreferences("menu_recent", Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = settings.edit();
    	edit.clear();
    	edit.commit();
    }

    public class FileAdapter extends BaseAdapter {
        public int getCount() {
            return fileName.size();
        }

        /**
         * getItem returns the path and getItem2 the name.
         */
        public Object getItem2(int position) {
            return fileName.get(position);
        }

        public Object getItem(int position) {
            return filePath.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row shows the name with the path below it in a disabled TextView; rows are built
         * fresh each time and convertView is not reused.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            String currentFile1 = fileName.get(position);
            String currentFile2 = filePath.get(position);
            LinearLayout x = new LinearLayout(mContext);
            x.setOrientation(LinearLayout.VERTICAL);
            TextView t = new TextView(mContext);
            t.setSingleLine();
            t.setPadding(5, -1, -1, 5);
            t.setText(currentFile1);
            TextView s = new TextView(mContext);
            s.setEnabled(false);
            s.setPadding(5, -5, -1, 5);
            s.setText(currentFile2);
            x.addView(t);
            x.addView(s);
            return x;
        }
    }
}
