/*
 * Lets the user pick a file to open, or a folder and a name to save into, and returns the choice
 * to the calling activity as its result. onCreate reads the mode and flags from the intent extras
 * and chooses a start directory. It also wires up the list, the encoding and format spinners and
 * the save button. browseTo refills the shared mFiles list for one directory and resets the list
 * adapter; IconAdapter draws rows from that same list and onItemClick indexes into it. In open
 * mode the result is the file's URI; in save mode it is the folder's URI plus the typed name, with
 * the spinner choices stored in preferences.
 */
package gloom.FileBrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import gloom.notepad.Api;
import gloom.notepad.Notepad;
import gloom.notepad.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;

public class FileBrowser extends Activity implements AdapterView.OnItemClickListener{
 	
    /**
     * Intent extra keys: PATH carries the save target, EXT_MODE the int mode (1 open, 2 save) and
     * EXT_MODENR whether unreadable entries are listed.
     */
    public final static String PATH = "";
    public final static String EXT_MODE = "0";
    public final static String EXT_MODENR = "2";
    /**
     * Id passed to showDialog when a tapped entry can't be read; onCreateDialog builds the
     * matching dialog.
     */
    static final int DIALOG_NOT_READABLE = 999;
	private Spinner sp1, sp2;
    
    private ListView mList;
    private EditText mEdit;
    private LinearLayout mLL;
    /**
     * Directory currently listed; browseTo sets it and the save button returns its URI as the
     * result.
     */
    private File mCurrentDir;
    /**
     * Entries shown for mCurrentDir, with the parent directory added first when there is one. A
     * row's position, its adapter item id and its index here are the same number.
     */
    private ArrayList<File> mFiles;
    
    
    /**
     * Filename suffixes loaded from resources in onCreate; getIconId picks a row's icon from the
     * first list holding a suffix the name ends with.
     */
    private String[] mTxt;
    private String[] mImg;
    private String[] mSound;
    private String[] mPack;
    private String[] mVideo;
    private String[] mApk;
    
    /**
     * The two label parts shown together in the BrowseOpt text; each spinner listener rebuilds one
     * part and redisplays both.
     */
    private String encodingOpt;
    private String formatOpt;
    
    
    /** Optional filter for this browser */
    private String[] mFilters = null;

    /**
     * 1 opens a file and 2 saves one; set once from EXT_MODE in onCreate.
     */
    private int mode = 0;

    /** Should cannot read files be shown in the list? */
    private boolean showCannotRead = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ListView(this);
        mTxt = getResources().getStringArray(R.array.fileTxt);
        mImg = getResources().getStringArray(R.array.fileImg);
        mSound = getResources().getStringArray(R.array.fileSound);
        mPack = getResources().getStringArray(R.array.filePack);
        mVideo= getResources().getStringArray(R.array.fileVideo);
        mApk= getResources().getStringArray(R.array.fileApk);
        
        setContentView(R.layout.browser);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
       
        mFiles = new ArrayList<>();
        
        /* Parse intent for other info */
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Extras must be present here; if a key is missing, mode reads as 0 and the flag as false,
        // so unreadable entries are then hidden.
        mode = extras.getInt(EXT_MODE);
        showCannotRead = extras.getBoolean(EXT_MODENR);
        
        String savePath = null;
        File saveTarget = null;
        // In save mode PATH names the file being saved, or a folder, and must be present; browsing
        // starts in that folder or in the file's. A path with no parent, such as "/" or a bare
        // name, falls back to the default directory.
        if(mode  == 2){
        	savePath = extras.getString(PATH);
            saveTarget= new File(savePath);
            if(saveTarget.getParent()==null) savePath=null;

        }
        
        
        
        
        /* Parse path for file browser */
        
        
        if (intent.getData() == null) {
        	
        	// Without a data URI or usable save path, start in the folder stored under the DirDef
        	// preference, or in DirDefDef when that preference is unset or its folder no longer
        	// exists.
        	if(savePath==null){
        		File f=new File(settings.getString(getApplicationContext().getString(R.string.DirDef), getApplicationContext().getString(R.string.DirDefDef)));
        		if (!f.exists()) f=new File(getApplicationContext().getString(R.string.DirDefDef));
        		
        		browseTo(f);
        	} else {
            	browseTo(saveTarget.isDirectory() ? saveTarget : new File(saveTarget.getParent()));
            }
        } else {
            // A data URI in the intent takes precedence, and its full string is used as the path.
            browseTo(new File(intent.getDataString()));
        }
        

        /* Set up list view */
        mList = (ListView)findViewById(R.id.ListView01);
        mList.setOnItemClickListener(this);
       
        
        // browseTo ran before the layout's list was looked up, so the adapter is set here on the
        // list actually shown.
        mList.setAdapter(new IconAdapter());
        
        mEdit = (EditText)findViewById(R.id.EditTextBrowse);
        mLL = (LinearLayout)findViewById(R.id.LinearLayout1);

        // The label reads the br_t1 prefix followed by the stored encoding, which defaults to
        // Encoding_windows1251.
        encodingOpt = getString(R.string.br_t1);
        String Encoding = settings.getString(getString(R.string.textEncoding), getString(R.string.Encoding_windows1251));
        String formatOpt2 = settings.getString(getString(R.string.fileFormat),getString(R.string.fileFormatDef));
        
        encodingOpt=encodingOpt+Encoding;
        
        
        
        
        // Only save mode shows the file format; in open mode the label holds the encoding alone.
        if(mode==2){
        formatOpt = getString(R.string.br_t2) + formatOpt2;
        }else{
        formatOpt = "";
        }
    	
        TextView t1= (TextView)findViewById(R.id.BrowseOpt);
        t1.setText(encodingOpt+formatOpt);
     	

        TextView t2= (TextView)findViewById(R.id.BrowseOpt2);
        t2.setText(getString(R.string.br_i));
         
         
        sp1= (Spinner) findViewById (R.id.sp1);
        SortedMap<String, Charset> charsetsMap=Charset.availableCharsets();
        int i=0;
        // One slot more than there are charsets, because "Auto" takes index 0 and the names follow
        // in the map's sorted order; with 3 charsets the array has 4 entries.
        CharSequence[] mEntries= new CharSequence[charsetsMap.keySet().size()+1];
        mEntries[i]="Auto";
        i++;
        CharSequence name;
        for(Iterator<String> iterator = charsetsMap.keySet().iterator(); iterator.hasNext();)
        {
         name = iterator.next();
         mEntries[i]=name;
         i++;
        }
        
        ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mEntries);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp1.setAdapter(adapter1);
        // getPosition matches with equals, so the stored encoding is preselected only if it equals
        // an entry exactly, such as "Auto" or a canonical charset name.
        sp1.setSelection(adapter1.getPosition(Encoding));
        sp1.setOnItemSelectedListener(new EncodingSelectedListener()); 
        
        sp2= (Spinner) findViewById (R.id.sp2);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.fileFormat, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp2.setAdapter(adapter);
        sp2.setSelection(adapter.getPosition(formatOpt2));
        sp2.setOnItemSelectedListener(new FormatSelectedListener()); 
        
        
    	// Tapping the br_i label toggles the option spinners. sp1's visibility decides the
    	// direction, and sp2 follows only in save mode, so in open mode sp2 keeps the layout's
    	// visibility.
    	t2.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				if(sp1.getVisibility()==View.GONE){
				sp1.setVisibility(View.VISIBLE);
				if(mode==2){
					sp2.setVisibility(View.VISIBLE);
					}
				}else{
					
				
					sp1.setVisibility(View.GONE);
					if(mode==2){
						sp2.setVisibility(View.GONE);
						}
				
				}
				
			}
		});
        
        
        // Sets the title and shows or hides the name row by mode; any other mode value changes
        // neither.
        switch (mode) {
        case 1:
            setTitle(R.string.openFile_title);
            mLL.setVisibility(View.GONE);
            break;
        case 2:
                setTitle(R.string.saveFile_title);
                mLL.setVisibility(View.VISIBLE);
                
                if(savePath!=null){
                	// A folder target leaves the name field empty; only an existing file prefills
                	// its name.
                	if(saveTarget.isFile()){
                		mEdit.setText(saveTarget.getName());
                	}
                	
                }
                break;
        }

        
        
      
        
        Button mButton = (Button)findViewById(R.id.Button01);
        mButton.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
              // The result URI is always the current folder; the file name travels separately in
              // the Notepad.NAME extra.
              Uri path = Uri.fromFile(mCurrentDir);

                  String name = mEdit.getText().toString().trim();
                  // A blank name does nothing: no result is set and the browser stays open.
                  if(!name.equals("")){
                   SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                   // Extension completion is on unless the dTxtOpt preference is false.
                   boolean autoTxt=settings.getBoolean(getString(R.string.dTxtOpt), true);
                   if(autoTxt){
                	   // The checks run on the directory's URI plus "/" plus the typed name, so that
                	   // a short name is long enough for them; the name alone is returned.
                	   String n=path.toString()+"/"+name;
                   try{
                	   // Each test looks at one of the last four characters, and a dot in any of
                	   // them keeps the name as typed. For example, "notes" becomes "notes.txt",
                	   // while "a.md" and "archive.tar" stay unchanged.
                	   if (!n.substring(n.length()-4, n.length()-3).equals(".")&& n.length()>4
                		  && !n.substring(n.length()-3, n.length()-2).equals(".")&& n.length()>3
                		  && !n.substring(n.length()-2, n.length()-1).equals(".")&& n.length()>2
                		  && !n.substring(n.length()-1, n.length()).equals(".")&& n.length()>1){
                		   n=n+".txt";
                        }
                   }catch (StringIndexOutOfBoundsException e){
                	   Log.i("Notepad", n);
                   }
                   	// A name ending in a dot fails the test above, so it is completed here:
                   	// "draft." becomes "draft.txt".
                   	if(n.substring(n.length()-1).equals(".")){
                   		n=n+"txt";
                   		}
                   	// Drops the directory URI and the slash again, leaving only the name, possibly
                   	// extended.
                   	name=n.substring(path.toString().length()+1);
                   		}
                  
                  // ACTION_PICK with the folder URI, plus the name extra, is what the caller
                  // receives.
                  Intent intent = new Intent(Intent.ACTION_PICK, path);
                  intent.putExtra(Notepad.NAME, name);
                  setResult(RESULT_OK, intent);
                  
                  
                  SharedPreferences.Editor editor = settings.edit();


                  // The spinners' current choices are stored under the same keys the selection
                  // listeners use, so the saved values match what is on screen when the result is
                  // returned.
                  editor.putString("encodingTemp", (String)adapter1.getItem(sp1.getSelectedItemPosition()));
                  editor.putString("formatFileTemp", (String)adapter.getItem(sp2.getSelectedItemPosition()));
                  editor.commit();
                  
                  finish();
                  }
          }
      });

    }
    
    /** Browse to the given directory */
    private synchronized void browseTo(File location) {
    	// An unreadable location, or one that can't be listed such as a file, is replaced by the
    	// root directory.
    	mCurrentDir = location;
        File[] files = mCurrentDir.listFiles();
        if(!mCurrentDir.canRead() || files == null) { // Не даему обращению к закрытым папкам.
        mCurrentDir=new File("/");
        files = mCurrentDir.listFiles();
        }
        // Cleared before refilling, because the adapter reads this same list.
        mFiles.clear();
     
        TextView pathLabel= (TextView)findViewById(R.id.BrowsePath);
        pathLabel.setText(mCurrentDir.getPath());
        // The parent goes in first, and IconAdapter draws row 0 as ".." when it is not a child of
        // the current folder. The root has no parent, so nothing is added there.
        if (mCurrentDir.getParentFile() != null)
        	mFiles.add(mCurrentDir.getParentFile());

        // Entries that are neither a directory nor a file are skipped. Save mode also drops
        // unwritable entries, and unreadable ones are dropped when showCannotRead is false.
        for (File file : files) {
            if (file.isDirectory() || file.isFile()) {
                if (mode == 2 && !file.canWrite())
                    continue;

                if (!showCannotRead && !file.canRead())
                    continue;

                if (file.isDirectory()) {
                    mFiles.add(file);
                } else {
                    // Directories are always kept; a file passes only when no filter is set or its
                    // name ends with one of the filter suffixes.
                    if (mFilters != null) {
                        for (String ext : mFilters) {
                            if (file.getName().endsWith(ext))
                                mFiles.add(file);
                        }
                    } else {
                        mFiles.add(file);
                    }
                }
            }
        }
        
        // FileSorter returns a new sorted list, directories first and then by path, so mFiles is
        // replaced rather than sorted in place, and a fresh adapter is set to show it.
        FileSorter f = new FileSorter();
        mFiles = (ArrayList<File>) f.sort(mFiles);
        if (mList != null)
            mList.setAdapter(new IconAdapter());
    
    }

    @Override
    public void onItemClick(AdapterView<?> listview, View view, int position,
            long id) {
        // id equals the row position because IconAdapter.getItemId returns the index, so it can
        // index mFiles directly.
        File file = mFiles.get((int)id);

        // Readability is checked first, so an unreadable folder is never entered and an unreadable
        // file is never returned.
        if(!file.canRead()) {
        	showDialog(DIALOG_NOT_READABLE);
        } 
        else if (file.isDirectory()) 
        {
            browseTo(file);
        }
        else 
        {
            // Open mode returns the tapped file's URI at once; any other mode only copies its name
            // into the name field.
            if (mode == 1) {                
                Uri path = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_PICK, path);
                setResult(RESULT_OK, intent);
                finish();

              
            } else {
                mEdit.setText(file.getName());
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Only DIALOG_NOT_READABLE is built, and other ids return null. The activity keeps the
        // dialog created here and reuses it for later showDialog calls with the same id.
        switch(id) {
        case DIALOG_NOT_READABLE:

            dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog);
            dialog.setTitle(R.string.info);
            dialog.setCancelable(true);
            final Dialog dialog1 = dialog;
         // set up text
            TextView text = (TextView) dialog.findViewById(R.id.TextViewD);
            text.setText(R.string.notDir);
            
            // set up button
            Button button_a = (Button) dialog.findViewById(R.id.ButtonD);
            button_a.setText(R.string.button_ok);
            button_a.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                	dialog1.dismiss();
                }
            });
            dialog.show();
            break;

        }
        return dialog;
    }
    
    
    
    /**
     * Keeps the label and the encodingTemp preference in step with sp1, reusing the format part
     * already shown.
     */
    private class EncodingSelectedListener implements AdapterView.OnItemSelectedListener {

    	  
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		
	  	encodingOpt = getString(R.string.br_t1)+parent.getItemAtPosition(pos).toString();
	  	TextView t1= (TextView)findViewById(R.id.BrowseOpt);
         t1.setText(encodingOpt+formatOpt
 	        		);
         SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
     	SharedPreferences.Editor editor = settings.edit();
     	editor.putString("encodingTemp", parent.getItemAtPosition(pos).toString());

     	 // Commit the edits!
     	 editor.commit();
         
        }

		public void onNothingSelected(AdapterView parent) {
		  // Do nothing.
		}
	
	}
    
    /**
     * Counterpart for sp2: rebuilds the format part of the label and stores the choice under
     * formatFileTemp.
     */
    private class FormatSelectedListener implements AdapterView.OnItemSelectedListener {

	  
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		
	  	formatOpt = getString(R.string.br_t2)+parent.getItemAtPosition(pos).toString();
	  	TextView t1= (TextView)findViewById(R.id.BrowseOpt);
        t1.setText(encodingOpt+formatOpt
	        		);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString("formatFileTemp", parent.getItemAtPosition(pos).toString());

    	 // Commit the edits!
    	 editor.commit();
        
	  }

		public void onNothingSelected(AdapterView parent) {
		  // Do nothing.
		}
	
	}
    
    /**
     * Draws mFiles as IconView rows. It reads the field on every call, so it always shows the list
     * browseTo last set.
     */
    public class IconAdapter extends BaseAdapter {


        @Override
        public int getCount() {
        	return mFiles.size();
        }

        @Override
        public Object getItem(int index) {
        	return mFiles.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View mView, ViewGroup parent) {
            File currentFile = mFiles.get(index);
            int iconId;
            String filename;
            String fileAttr = null;

            // Row 0 is drawn as ".." with no attribute line when it is not a child of the current
            // folder, which holds for the parent entry browseTo adds. At the root, row 0 is an
            // ordinary child.
            if (index == 0 && (currentFile.getParentFile() == null || 
                               currentFile.getParentFile().getAbsolutePath().compareTo
                                     (mCurrentDir.getAbsolutePath()) != 0)) {
                iconId = R.drawable.ic_browser_updirectory;
                filename = "..";
            }
            else { 
                iconId = getIconId(index);
                filename = currentFile.getName();
                // The attribute line holds the modification time (hh is a 12-hour clock), then the
                // size text for files only, then r or -, then w or -. A readable folder that can't
                // be written ends in "r-".
                fileAttr = android.text.format.DateFormat.format("yyyy-MM-dd hh:mm", currentFile.lastModified())+" ";
                if(!currentFile.isDirectory()){
                fileAttr = fileAttr + Api.SizeFile(currentFile.length())+"  ";
                }
                
                if (currentFile.canRead()) {
                    fileAttr = fileAttr + "r";
                }
                else
                    fileAttr = fileAttr + "-";
                if (currentFile.canWrite())
                    fileAttr = fileAttr + "w";
                else
                    fileAttr = fileAttr + "-";

            }
            IconView icon;
            // A recycled row is an IconView from an earlier call, so it is updated through its
            // setters instead of being rebuilt.
            if (mView == null) {
                icon = new IconView(FileBrowser.this, iconId, filename, fileAttr);
            } else {
                icon = (IconView)mView;
                icon.setIconResId(iconId);
                icon.setFileName(filename);
                icon.setFileAttr(fileAttr);
            }
            
            return icon;
        }

        /**
         * Folders get the folder icon. Files are checked against the suffix lists in the order
         * text, image, sound, video, pack, apk, and the first match wins; endsWith is
         * case-sensitive.
         */
        private int getIconId(int index) {
            File file = mFiles.get(index);
            
            if(file.isDirectory())
            {
                return R.drawable.ic_browser_directory;               
            } else
            {	
	        	for(String ext : mTxt)
	            {
	                if(file.getName().endsWith(ext))
	                {
	                    return R.drawable.ic_browser_text ;
	                }
	            }
	        	for(String ext : mImg)
	            {
	                if(file.getName().endsWith(ext))
	                {
	                    return R.drawable.ic_browser_image ;
	                }
	            }
	        	for(String ext : mSound)
	            {
	                if(file.getName().endsWith(ext))
	                {
	                    return R.drawable.ic_browser_sound ;
	                }
	            }
	        	for(String ext : mVideo)
	            {
	                if(file.getName().endsWith(ext))
	                {
	                    return R.drawable.ic_browser_video ;
	                }
	            }
	        	for(String ext : mPack)
	            {
	                if(file.getName().endsWith(ext))
	                {
	                    return R.drawable.ic_browser_pack ;
	                }
	            }
	            for(String ext : mApk)
	            {
	                if(file.getName().endsWith(ext))
	                {
	                    return R.drawable.ic_browser_apk ;
	                }
	            }
	            
            }        
            return R.drawable.ic_browser_unknown;
        }
    }   
}
