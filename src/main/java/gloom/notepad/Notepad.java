/*
 * A single-screen text editor that loads a file into one EditText and writes the text back with a
 * chosen charset and line ending. Opening and saving go through a FileBrowser activity started for
 * a result, and onActivityResult routes the result by request code to openFile or saveFile. A '*'
 * at the start of the title is the only record of unsaved changes. New, open, exit and recent-file
 * requests check that mark; when it is set, they park the request in pendingAction and ask through
 * DIALOG_SaveFile, and goOnWithPendingAction carries it out after No or after a successful save.
 * options() reads the settings on create and on every resume, reapplies the look, and reports an
 * encoding change so onResume can reopen the file.
 */
package gloom.notepad;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import gloom.Components.MenuDialog;
import gloom.Components.RecentFiles;
import gloom.Components.xMenuItem;
import gloom.Components.xSearch;
import gloom.Components.xToast;
import gloom.FileBrowser.FileBrowser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Editor state lives in fields, not in the instance Bundle, which is left untouched. What must
 * outlive a pause is written to SharedPreferences in onPause and read back in options().
 */
public class Notepad extends Activity {
	private Context context;
	private EditText editText;
	private ScrollView scrollView;
	private SharedPreferences settings;
	private ProgressDialog progressDialog;

	private Display display;
	
	/**
	 * Key under which the save browser's result extras are read for the typed file name.
	 */
	public static final String NAME = null;

	private xSearch search;

	/**
	 * Holds a file picked from the recent list while text is unsaved; goOnWithPendingAction opens
	 * it once the question is answered.
	 */
	private Uri uriCurrentFile, uriRecentFile;

	/**
	 * Bare file name without its folder, set by openFile and by the save browser's result, and set
	 * to null by newFile; the save and overwrite dialogs show it.
	 */
	private String CurrentFile;
	/**
	 * Charset name from settings, refreshed by each options() call. It may be "Auto", which
	 * openFile resolves by detection and saveFile resolves through the stored curEncoding.
	 */
	private String Encoding;

	/**
	 * Passed to the file browser under EXT_MODENR.
	 */
	private boolean showCannotRead;

	/**
	 * Parsed from settings in options() and read by onKeyDown for the Back key.
	 */
	private int keyBackAction;

	/**
	 * These ids are shared by the options menu and the custom MenuDialog, and both hand them to
	 * menuSelect. MENUITEM_file, MENUITEM_searchT and MENUITEM_go only head groups in the
	 * MenuDialog and do nothing when chosen.
	 */
	private final int MENUITEM_settings = Menu.FIRST + 9;
	private final int MENUITEM_save = Menu.FIRST + 10;
	private final int MENUITEM_load = Menu.FIRST + 11;
	private final int MENUITEM_newFile = Menu.FIRST + 12;
	private final int MENUITEM_exit = Menu.FIRST + 13;

	private final int MENUITEM_saveas = Menu.FIRST + 15;
	private final int MENUITEM_searchT = Menu.FIRST + 16;
	private final int MENUITEM_search = Menu.FIRST + 17;
	private final int MENUITEM_searchAndReplace = Menu.FIRST + 18;
	private final int MENUITEM_go = Menu.FIRST + 19;
	private final int MENUITEM_goUp = Menu.FIRST + 20;
	private final int MENUITEM_goDown = Menu.FIRST + 21;
	private final int MENUITEM_goPosition = Menu.FIRST + 22;
	
	private final int MENUITEM_file = Menu.FIRST + 23;
	private final int MENUITEM_recent = Menu.FIRST + 24;

	/**
	 * Values for FileStatus. MENUITEM_save writes in place for any value but NEW_FILE, provided a
	 * Uri is set.
	 */
	private final int NEW_FILE = 100;
	private final int SAVE_FILE = 101;
	private final int OPEN_FILE = 102;
	private final int INTENT_FILE = 103;

	private int FileStatus = NEW_FILE;

	/**
	 * Request codes that tell onActivityResult whether the browser was picking a file to open or a
	 * place to save.
	 */
	private static final int PICK_REQUEST_CODE = 0;
	private static final int SAVE_REQUEST_CODE = 1;

	/**
	 * Encoding seen at the previous options() call. It starts empty, so the first call only
	 * records the setting and does not report a change.
	 */
	private String oldEncoding = "";

	/**
	 * One of the ACTION_ values, or 0 for none, kept while the unsaved-changes question or its
	 * save is under way; Cancel, leaving the save browser, and acting on it all reset it to 0.
	 */
	private int pendingAction = 0;

	/**
	 * Set false by goOnWithPendingAction so the next load skips the question; the load branch sets
	 * it back to true when it opens the browser.
	 */
	private boolean askBeforeLoad = true;

	/** Indicates that a new document will be created. */
	private static final int ACTION_NEW = 1;
	/** Indicates that a document will be opened. */
	private static final int ACTION_OPEN = 2;
	/** Indicates that we want to close the application. */
	private static final int ACTION_EXIT = 3;
	/** Indicates that we want to open the recent files database. */
	private static final int ACTION_RECENT_FILES = 4;
	
/*
 * -----------------------------------------------
 * -----------------------------------------------
 *  
 * Dialog Constants
 * 
 * -----------------------------------------------
 * -----------------------------------------------
 */
	/** Constant for initializing dialog TYPE or ID */
	static final int DIALOG_PR = 950;
	/**
	 * DIALOG_PR, DIALOG_FILE_ID, DIALOG_SaveFile and DIALOG_RECENT are removed when closed, so
	 * showDialog rebuilds them with current values. DIALOG_SR and DIALOG_MENU are built once and
	 * reused.
	 */
	static final int DIALOG_MENU = 951;
	static final int DIALOG_FILE_ID = 952;
	static final int DIALOG_SaveFile = 953;
	static final int DIALOG_SR = 954;
	static final int DIALOG_NOFile_ID = 955;
	static final int DIALOG_RECENT = 956;
	
	private ListView listViewRecent;
	/**
	 * Refilled from recentFiles.getList() each time the recent menu item is chosen, before
	 * DIALOG_RECENT binds it.
	 */
	private ListAdapter adapterRecent;
	private RecentFiles recentFiles;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The application context is kept for toasts, the search helper and RecentFiles.
		context = getApplicationContext();
		recentFiles = new RecentFiles(context);
		
		setContentView(R.layout.main);

		// options() finds editText and loads settings and Encoding, all of which openFile needs,
		// so it must run before the intent's file is opened.
		options();

		FileStatus = NEW_FILE;

		// check for external document URIs
		Intent intent = getIntent();
		// Data in the launching intent, such as a file opened from another app, is loaded at once.
		// FileStatus INTENT_FILE then lets Save write straight back to that Uri.
		if (intent.getData() != null) {
			FileStatus = INTENT_FILE;
			uriCurrentFile = intent.getData();
			openFile(uriCurrentFile);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onPause() {
		// Stores the selection, the full text and the current file's Uri so they outlive the
		// pause. options() later restores the cursor from CurrentPosCursor, and onDestroy blanks
		// the text and cursor keys.
		SharedPreferences.Editor editor = settings
				.edit();
		if (editor != null && editText != null) {
			editor.putInt("CurrentPosCursor", editText
					.getSelectionStart());
			editor.putInt("CurrentPosCursorEnd", editText.getSelectionEnd());
			editor.putString("ic_browser_text", editText.getText().toString());
			if (uriCurrentFile != null)
				editor.putString("CurrentFile", uriCurrentFile.toString());
			editor.commit();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Settings may have changed in the settings screen, so they are reapplied here. On the
		// first resume after onCreate the encoding has already been recorded, so no change is
		// reported.
		boolean encodingUnchanged = options();
		
		// A fresh search helper and fresh button listeners are built on each resume, so a changed
		// search color takes effect.
		search();
		
		/* reopen the current file when the encoding has changed */
		if (!encodingUnchanged) {
			// openFile returns false at once when no file is open.
			openFile(uriCurrentFile);
		}
	}

	@Override
	protected void onDestroy() {
		// Puts the remembered path back to the default folder and blanks the text and cursor saved
		// by onPause. Then, with autoSave on and a file open, it writes the text back without the
		// create step.
		SharedPreferences.Editor editor = settings
				.edit();
		String dirDef = settings.getString(getString(R.string.DirDef),
				getString(R.string.DirDefDef));
		boolean autoSave = settings.getBoolean(getString(R.string.autoSave),
				false);

		editor.putString("CurrentPath", dirDef);
		editor.putString("ic_browser_text", "");
		editor.putInt("CurrentPosCursor", 0);
		editor.putInt("CurrentPosCursorEnd", 0);
		editor.commit();
		if (uriCurrentFile != null && autoSave)
			saveFile(uriCurrentFile, false);

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All items share order 0, so they appear in the order they are added.
		menu.add(0, MENUITEM_newFile, 0, R.string.menu_new).setIcon(
				R.drawable.menu_new);
		menu.add(0, MENUITEM_load, 0, R.string.menu_load).setIcon(
				R.drawable.menu_open);
		menu.add(0, MENUITEM_save, 0, R.string.menu_save).setIcon(
				R.drawable.menu_save);
		menu.add(0, MENUITEM_saveas, 0, R.string.menu_saveas).setIcon(
				R.drawable.menu_saveas);
		menu.add(0, MENUITEM_exit, 0, R.string.menu_exit).setIcon(
				R.drawable.menu_exit);

		menu.add(0, MENUITEM_search, 0, R.string.menu_search).setIcon(
				R.drawable.menu_search);
		menu.add(0, MENUITEM_searchAndReplace, 0,
				R.string.menu_searchAndReplace).setIcon(
				R.drawable.menu_search);

		menu.add(0, MENUITEM_goUp, 0, R.string.menu_goUp).setIcon(
				R.drawable.menu_goup);
		menu.add(0, MENUITEM_goDown, 0, R.string.menu_goDown).setIcon(
				R.drawable.menu_godown);

		menu.add(0, MENUITEM_settings, 0, R.string.settings_title).setIcon(
				R.drawable.menu_options);
		menu.add(0, MENUITEM_recent, 0, R.string.menu_recent).setIcon(
				R.drawable.menu_options);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Options-menu choices take the same path as MenuDialog clicks; the return value does not
		// depend on the item.
		menuSelect(item.getItemId());
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode != RESULT_OK) {
			// A browser left without a result drops the encoding and line ends chosen in it, so
			// the next open or save uses the settings again.
			settings.edit().putString("encodingTemp", "").putString("formatFileTemp", "").commit();
		}
		if (requestCode == PICK_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Uri uri = intent.getData();
				if (uri != null) {
					String uriString = uri.toString();
					if (uriString.toLowerCase().startsWith("file://")) {
						uriCurrentFile = uri;

						SharedPreferences manager = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = manager.edit();
						// CurrentPath then holds the picked file's full path, name included, and
						// the save browser later receives it as its starting PATH.
						editor.putString("CurrentPath", uri.getPath());
						editor.commit();

						openFile(uri);
					}
				}
			}
		} else if (requestCode == SAVE_REQUEST_CODE) {
			
			if (resultCode == RESULT_OK) {
				// The save browser returns the chosen folder as the data Uri and the typed name in
				// the extras. For example, folder /sdcard/notes and name a.txt give
				// /sdcard/notes/a.txt.
				Bundle extras = intent.getExtras();
				String n = extras.getString(NAME);
				
				Uri uri = intent.getData();
				// A file Uri gives the path back through getPath() to saveFile and openFile, with
				// '#', '?' and '%' in the name kept as they are.
				uriCurrentFile = Uri.fromFile(new File(uri.getPath() + '/' + n));
				CurrentFile = n;
				String path = uri.getPath();
				File file = new File(path + '/' + n);
				
				// An existing file raises the overwrite question, which names CurrentFile.
				// Otherwise the file is created and written, and saveFile then carries out any
				// pending request.
				if (file.exists()) {
					showDialog(DIALOG_FILE_ID);
				} else {
					saveFile(uriCurrentFile, true);
				}
			} else {
				// The save browser was left: nothing is saved, so nothing asked for goes on.
				pendingAction = 0;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 3 asks to save or exits on Back, 2 sends the task to the background, and any other
			// value leaves Back to Android's own handling, which closes the editor.
			if (keyBackAction == 3) {
				if (isTextChanged()) {
					pendingAction = ACTION_EXIT;
					showDialog(DIALOG_SaveFile);
				} else {
					finish();
				}
			} else if (keyBackAction == 2) {
				moveTaskToBack(true);
			} else {
				return super.onKeyDown(keyCode, keyEvent);
			}
		}
		// Back that was handled by action 3 or 2 also reaches this point, and the method then
		// returns false. With menu option 2, the Menu key opens the custom DIALOG_MENU.
		int menuOpt = Integer.parseInt(settings.getString(
				getString(R.string.menuOpt),
				getString(R.string.menuOptDef)));
		if (menuOpt == 2 && keyCode == KeyEvent.KEYCODE_MENU) {
			showDialog(DIALOG_MENU);
		} 
		// The Search key toggles the search panel unless it is turned off in settings, and only in
		// that case is the key reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {

			boolean s = settings
					.getBoolean(getString(R.string.searchOpt),
							true);
			if (s) {
				showSearchPanel();
				return true;
			}
		}
        return false;
    }                                                              

	/**
	 * Toggles the search_plate bar. Showing it puts focus in the query field, and hiding it also
	 * calls search.clear().
	 */
	private void showSearchPanel() {
		LinearLayout linearLayout = (LinearLayout) this
			.findViewById(R.id.search_plate);

		if (linearLayout.getVisibility() == LinearLayout.GONE) {
			linearLayout.setVisibility(View.VISIBLE);
			EditText et = (EditText) findViewById(R.id.search_src_text);
			et.requestFocus();
		} else {
			linearLayout.setVisibility(View.GONE);
			search.clear();
		}
	}

    /**
     * Method to set options
     *
     * @return {@code Boolean false} if Encoding changed since the last call, {@code true} otherwise
     */
	private boolean options() {		
		boolean encodingUnchanged = true;
		
		// Screen size in pixels sets the editor's minimum height (less 50) and minimum width, so
		// the text area fills the screen even when the text is short.
		display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		int height = display.getHeight();
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		
		// Cursor position saved by onPause; it is restored near the end of this method only when
		// it lies inside the text.
		int CurrentPosCursor = settings.getInt("CurrentPosCursor", 0);
		showCannotRead = settings.getBoolean(
				getString(R.string.fileNotRead), true);

		keyBackAction = Integer.parseInt(settings.getString(
				getString(R.string.keyBackk),
				getString(R.string.keyBackDef)));
		
		boolean wrap = settings.getBoolean(
			getString(R.string.wrappingOpt), true);
		
		int screenOrient = Integer.parseInt(settings.getString(
				getString(R.string.screenOrient),
				getString(R.string.screenOrientDef)));
		
		int textSize = settings
				.getInt(getString(R.string.textSize), Integer
						.parseInt(getString(R.string.textSizeDef)));
		String textColor = settings.getString(
				getString(R.string.textColor),
				getString(R.string.textColorDef));
		String BackgroundColor = settings.getString(getString(R.string.BackgroundColor),
				getString(R.string.BackgroundColorDef));
		String typeface = settings.getString(getString(R.string.typeface),
				getString(R.string.typefaceDef));
		
		// When the setting is absent, the windows-1251 resource is used as the default.
		Encoding = settings.getString(getString(R.string.textEncoding),
				getString(R.string.Encoding_windows1251));
		
		/* search encoding change */
		if (!oldEncoding.equals(Encoding)) {
			// Example: the first call, with oldEncoding "" and the setting UTF-8, records UTF-8
			// and returns true. A later call that finds KOI8-R returns false and records KOI8-R.
			if (!oldEncoding.equals("")) { 
				/* Encoding change ok */
				encodingUnchanged = false;
			}
			oldEncoding = Encoding;
		}
		
		// 1 is portrait, 2 landscape and 3 follows the sensor; any other value falls back to
		// portrait.
		switch (screenOrient) {
		case 1: 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 2: 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 3:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		default: 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		Typeface digitalFont = Typeface.DEFAULT;
		// Any typeface setting other than the default is taken as a font file path and loaded with
		// Typeface.createFromFile.
		if (!typeface.equals(getString(R.string.typefaceDef))) {
			digitalFont = Typeface.createFromFile(typeface);
		}

		editText = (EditText) findViewById(R.id.EditTextMain);
		editText.setTextSize(textSize);
		editText.setMinHeight(height -50);
		editText.setMinWidth(width);		
		// Colors are stored as decimal integer strings and parsed into the packed color ints that
		// setTextColor and setBackgroundColor take.
		editText.setTextColor(Integer.parseInt(textColor));
		editText.setBackgroundColor(Integer.parseInt(BackgroundColor));
		
		editText.setTypeface(digitalFont);
		// options() runs on create and on each resume, and each run adds one more watcher. Every
		// watcher checks for the mark first, so the title still gets a single '*'. Text that is
		// empty after a change leaves the title unmarked, as happens when newFile clears the
		// editor.
		editText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			};

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			};

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!isTextChanged()
					&& !editText.getText().toString()
							.equals("")) {
					CharSequence temp = getTitle();
					setTitle("*" + temp);
				}
			}
		});
		/* END OF SETUP */
		
		editText.setHorizontallyScrolling(!wrap);
		scrollView = (ScrollView) findViewById(R.id.ScrollView);
		scrollView.setBackgroundColor(Integer.parseInt(BackgroundColor));
		scrollView.setHorizontalScrollBarEnabled(!wrap);

		editText.requestFocus();
		// Selecting one character and collapsing leaves the cursor at 0. A saved position replaces
		// it only when it is strictly below the length: with 10 characters, a saved 4 moves the
		// cursor to 4 and a saved 10 keeps it at 0.
		if (editText.length() != 0) {
			editText.setSelection(1);
			editText.extendSelection(0);
			editText.setSelection(0);

			if (CurrentPosCursor != 0
					&& editText.getText().toString().length() > CurrentPosCursor) {
				editText.setSelection(CurrentPosCursor);
			}
		}
		
		return encodingUnchanged;
	}
	
	/**
	 * Builds a search helper bound to editText and the query field, then wires the panel's search,
	 * previous and next buttons to it.
	 */
	private void search() {
		/* search */
		final EditText search_src_text = (EditText) findViewById(R.id.search_src_text);
		search = new xSearch(context, editText, search_src_text);
		String colorS = settings.getString(
				getString(R.string.searchColor),
				getString(R.string.searchColorDef));
		search.setColor(Integer.parseInt(colorS));

		ImageButton searchButton = (ImageButton) findViewById(R.id.search1);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A blank or whitespace-only query does nothing.
				if (search_src_text.getText().toString().trim().equals("")) {
					
				} else {
					// -- start
					showDialog(DIALOG_PR);

					search.clear();
					// search.run() works off the UI thread. The spans and the selection are set in
					// onPostExecute back on the UI thread, and the position setSpan returns
					// becomes the cursor.
					new AsyncTask<Object, Object, Object>() {
						@Override
						protected Object doInBackground(Object... objs) {
							search.run();
							return null;
						}
						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
							int position = search.setSpan();
							
							// -- finish
							progressDialog.dismiss();
							editText.requestFocus();
							editText.setSelection(position);
						}
						@Override
						protected void onCancelled() {
							super.onCancelled();
							progressDialog.dismiss();
						}
					}.execute();
				}
			}
		});
		
		ImageButton prevButton = (ImageButton) findViewById(R.id.search_voice_btn1);
		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText et = (EditText) findViewById(R.id.search_src_text);
				
				// Previous and next step through the results of the last search and move the
				// cursor there; an empty query leaves the cursor where it is.
				int position = -1;
				if (!et.getText().toString().equals("")) {
					position = search.getPrev();
					
					editText.requestFocus();
					editText.setSelection(position);
				}
			}
		});
		
		ImageButton nextButton = (ImageButton) findViewById(R.id.search_voice_btn2);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText et = (EditText) findViewById(R.id.search_src_text);
				
				int position = -1;
				if (!et.getText().toString().equals("")) {
					position = search.getNext();
					
					editText.requestFocus();
					editText.setSelection(position);
				}
			}
		});
		/* END OF SEARCH */
	}

    /**
     * Method to check if edited text is prepared (signed) to be saved
	 *
     * @return TRUE if edited text is marked to be saved
     *         FALSE Else
     */
	private boolean isTextChanged() {
		// A leading '*' in the title marks unsaved changes
		CharSequence title = getTitle();
		boolean changed = false;
		// An empty title makes charAt throw, and that case counts as unchanged.
		try {
			changed = title.charAt(0) == '*';
		} catch (Exception e) {
			changed = false;
		}

		return changed;
	}
	
    /**
     * Method to save file to Url
     *
     * @param	uriCurrentFile		Url of a file to be saved
     * @param	fnew				TRUE if file should be created (if not exists already)
     * 								FALSE Else
     *
     * @return	TRUE if file was successfully saved
     *         	FALSE Else
     */
	private boolean saveFile(Uri uriCurrentFile, boolean fnew) {
		String text = "";
		// An empty or absent override falls back to the Encoding and File-format settings.
		String encoding = settings.getString("encodingTemp", "");
		if (encoding.equals("")) {
			encoding = Encoding;
		}
		String format = settings.getString("formatFileTemp", "");
		if (format.equals("")) {
			format = settings.getString(getString(R.string.fileFormat),
					getString(R.string.fileFormatDef));
		}
		
		// The one-shot overrides are cleared before writing, so they are used up even when the
		// save fails.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("encodingTemp", "");
		editor.putString("formatFileTemp", "");
		editor.commit();
		
		// Use curEncoding.
		if (encoding.equals("Auto")) {
			// "Auto" cannot name a writer charset, so the charset openFile last used, stored as
			// curEncoding, is taken instead, or windows-1251 when none is stored.
			encoding = settings.getString("curEncoding",
					getString(R.string.Encoding_windows1251));
		}
		
		String path = "";
		// A null Uri makes getPath throw; the failure is toasted and path stays empty.
		try {
			path = uriCurrentFile.getPath();
		} catch (NullPointerException e1) {
			e1.printStackTrace();
			xToast.show(context,
				getString(R.string.save_text_no) + path,
				R.drawable.ic_toast_save_n);
		}
		
		File file = new File(path);
		
		// fnew is true only on the save browser's new-file path. A createNewFile error stops the
		// save before anything is written.
		if (fnew) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				xToast.show(context,
				getString(R.string.save_text_no) + path,
				R.drawable.ic_toast_save_n);
				
				return false;
			}
		}

		// Format file
		text = editText.getText().toString();
		// The editor text separates lines with '\n' only. fileFormat1 writes CRLF, fileFormat3
		// writes CR, and any other format keeps LF; for example, "a\nb" becomes "a\r\nb" under
		// fileFormat1.
		if (format.equals(getString(R.string.fileFormat1))) {
			text = text.replace("\n", "\r\n");
		} else if (format.equals(getString(R.string.fileFormat3))) {
			text = text.replace("\n", "\r");
		}
		try {
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException, so it ends in the failure toast and a false result.
			BufferedWriter bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(file), encoding));
			bufferedWriter.write(text);
			bufferedWriter.close();
		
			xToast.show(context, getString(R.string.save_text)
					+ path, R.drawable.ic_toast_save_y);
		} catch (IOException e1) {
			xToast.show(context, getString(R.string.save_text_no)
					+ path, R.drawable.ic_toast_save_n);
			
			return false;
		}
		
		// Setting the bare name drops the '*' mark, so isTextChanged reports false until the next
		// edit.
		setTitle(file.getName());
		// A Yes in the unsaved-changes question goes on with what was asked once the file is
		// written, whether the save ran in place, through the browser or the overwrite question.
		goOnWithPendingAction();
		
		return true;
	}
	
    /**
     * Method to open a file from an @uri.
     *
     * @param uri
     *            The Uri whose file will be loaded.
     * @return {@code Boolean true} if open is OK, {@code false} otherwise
     */
	private boolean openFile(Uri uri) {
		if (uri == null) {
			return false;
		}
		
		// encodingTemp and formatFileTemp are one-shot overrides, and both are cleared below so
		// they apply to a single open or save. An empty or absent value means the Encoding setting
		// is used.
		String charsetName = settings.getString("encodingTemp", "");
		if (charsetName.equals("")) {
			charsetName = Encoding;
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("encodingTemp", "");
		editor.putString("formatFileTemp", "");
		editor.commit();
		
		String string;
		BufferedReader bufferedReader = null;
		StringBuffer stringBuffer = new StringBuffer();
		
		String path = uri.getPath();
		File file = new File(path);
		// A file that is gone or can't be read is reported before anything changes, so the open
		// document, its charset included, stays as it was.
		if (!file.exists()) {
			showDialog(DIALOG_NOFile_ID);
			return false;
		}
		if (!file.canRead()) {
			xToast.show(context, getString(R.string.notFile2), R.drawable.ic_toast_info);
			return false;
		}
		
		// Check encoding
		UniversalDetector detector = new UniversalDetector();
		// "Auto" reads up to 6553 bytes (65535 / 10) from the start of the file and passes them to
		// UniversalDetector. An empty or null result falls back to windows-1251.
		if (charsetName.equals("Auto")) {
			byte[] buf = new byte[65535 / 10];
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			BufferedInputStream bis = new BufferedInputStream(fis);
			int nread = 0;
			try {
				nread = bis.read(buf);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			detector.handleData(buf, 0, nread);
			detector.dataEnd();
			String encoding = detector.getDetectedCharset();
			detector.reset();
			if (encoding == null || encoding.length() == 0) {
				encoding = getString(R.string.Encoding_windows1251);
			}
			
			charsetName = encoding;
			Log.e("Notepad", "Encoding-" + encoding + "-" + encoding.length()
			+ "=" + Encoding);
		}
		
		// Use curEncoding.
		editor = settings.edit();
		// curEncoding records the charset chosen for this open, whether detected or not, for
		// saveFile to reuse when the setting is "Auto".
		editor.putString("curEncoding", charsetName);
		editor.commit();
		
		// A charset the platform does not support is replaced by windows-1251 for this read, while
		// curEncoding keeps the name that was stored above.
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), charsetName));
			
		} catch (UnsupportedEncodingException e11) {
			try {
				bufferedReader = new BufferedReader(new InputStreamReader(
						new FileInputStream(file),
						getString(R.string.Encoding_windows1251)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		try {
			// readLine splits on LF, CR or CRLF and drops the separator, so every line, the last
			// one included, is rejoined with a single '\n'. A file holding "a\r\nb" loads as
			// "a\nb\n".
			while ((string = bufferedReader.readLine()) != null) {
				try {
					stringBuffer.append(string + "\n");
				} catch (OutOfMemoryError e) {
					Log.e("Notepad", e.toString());
				}
			}
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		string = stringBuffer.toString();
		// The title is set after setText, so the '*' the text watcher adds is replaced by the bare
		// file name.
		editText.setText("");
		editText.setText(string);
		setTitle(file.getName());
		// The document now counts as opened, so Save writes back to this Uri.
		FileStatus = OPEN_FILE;
		uriCurrentFile = uri;
		CurrentFile = file.getName();
		
		// Add to Recent.
		RecentFiles recentFiles = new RecentFiles(context);
		recentFiles.add(file);

		return true;
	}
	
	/**
	 * Handles ids from the options menu, the MenuDialog, goOnWithPendingAction and the save
	 * dialog's Yes; an id with no case does nothing.
	 */
	private void menuSelect(int itemId) {
		switch (itemId) {
		case MENUITEM_file:
			break;
		
		case MENUITEM_settings:
			Intent intent1 = new Intent(getApplicationContext(),
					PreferenceActivity.class);
			startActivity(intent1);
			break;
			
		case MENUITEM_newFile:
			// With unsaved text, the request waits in pendingAction while the question is asked,
			// and goOnWithPendingAction completes it.
			if (isTextChanged()) {

				pendingAction = ACTION_NEW;
				showDialog(DIALOG_SaveFile);
			} else {
				newFile();
			}
			break;

		case MENUITEM_save:
			// A document that already has a name (opened, passed in, or saved before) is written
			// in place. A new document, or one whose save browser was left, asks for a name
			// through the browser.
			if (FileStatus != NEW_FILE && uriCurrentFile != null) {
				FileStatus = SAVE_FILE;
				saveFile(uriCurrentFile, false);
			} else {
				FileStatus = SAVE_FILE;

				// When CurrentPath is absent, the literal string "null" is passed as the browser's
				// starting PATH.
				String cd = PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).getString("CurrentPath",
						"null");
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), FileBrowser.class);

				intent.putExtra(FileBrowser.EXT_MODE, 2);
				intent.putExtra(FileBrowser.EXT_MODENR, showCannotRead);
				intent.putExtra(FileBrowser.PATH, cd);
				// The browser gets 2 under EXT_MODE for saving and 1 for loading. Its result comes
				// back under SAVE_REQUEST_CODE or PICK_REQUEST_CODE.
				startActivityForResult(intent, SAVE_REQUEST_CODE);
			}
			break;

		case MENUITEM_load:
			
			if (isTextChanged() && askBeforeLoad) {
				pendingAction = ACTION_OPEN;
				showDialog(DIALOG_SaveFile);
			} else {
				// Resets the flag so the next load asks again when the text is unsaved.
				askBeforeLoad = true;
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), FileBrowser.class);

				intent.putExtra(FileBrowser.EXT_MODE, 1);
				intent.putExtra(FileBrowser.EXT_MODENR, showCannotRead);
				startActivityForResult(intent, PICK_REQUEST_CODE);
			}
			break;
			
		case MENUITEM_exit:
			if (isTextChanged()) {
				pendingAction = ACTION_EXIT;
				showDialog(DIALOG_SaveFile);
			} else {
				finish();
			}

			break;

		case MENUITEM_search:
			showSearchPanel();
			break;
			
		case MENUITEM_searchAndReplace:
			/* поиск и замена */
			showDialog(DIALOG_SR);
			break;
			
		case MENUITEM_goUp: /* вверх */
			editText.setSelection(0);
			break;
			
		case MENUITEM_goDown: /* вниз */
			// length() places the cursor after the last character.
			editText.setSelection(editText.length());
			break;
			
		case MENUITEM_recent:
			// The list is read again before each showing. DIALOG_RECENT is removed when an item is
			// picked or Back is pressed, so the next showing binds the fresh adapter.
			adapterRecent = recentFiles.getList(); 
			showDialog(DIALOG_RECENT);
			break;
			
		case MENUITEM_saveas:
			// Save As always asks for a name, even for a document that already has one, and does
			// not check for unsaved changes.
			FileStatus = SAVE_FILE;

			String cd1 = PreferenceManager.getDefaultSharedPreferences(
					getApplicationContext()).getString("CurrentPath", "null");
			Intent intent2 = new Intent();
			intent2.setClass(getApplicationContext(), FileBrowser.class);

			intent2.putExtra(FileBrowser.EXT_MODE, 2);
			intent2.putExtra(FileBrowser.EXT_MODENR, showCannotRead);
			intent2.putExtra(FileBrowser.PATH, cd1);
			startActivityForResult(intent2, SAVE_REQUEST_CODE);
			break;
		}
	}
	
	/**
	 * Goes on with what the unsaved-changes question was asked for: after No at once, after Yes
	 * once the file is saved.
	 */
	private void goOnWithPendingAction() {
		// Each branch resets pendingAction before acting, so a request started here that ends in
		// saveFile is not repeated. With pendingAction 0, as after a plain Save, no branch runs.
		if (pendingAction == ACTION_NEW) {
			pendingAction = 0;
			newFile();
		}
		if (pendingAction == ACTION_OPEN) {
			// The question has been answered, so the file browser opens without asking
			// again.
			pendingAction = 0;
			askBeforeLoad = false;
			menuSelect(MENUITEM_load);
		}
		if (pendingAction == ACTION_EXIT) {
			pendingAction = 0;
			finish();
		}
		if (pendingAction == ACTION_RECENT_FILES) {
			pendingAction = 0;
			// uriRecentFile was set when the recent item was clicked.
			openFile(uriRecentFile);
		}
	}

	private void newFile() {
		// Forgets the document: NEW_FILE makes the next Save ask for a name and CurrentPath
		// returns to the default folder. The text is emptied, so the watcher adds no '*' and the
		// title goes back to the app name.
		FileStatus = NEW_FILE;
		uriCurrentFile = null;
		CurrentFile = null;

		SharedPreferences.Editor editor = settings
				.edit();
		String dirDef = settings.getString(getString(R.string.DirDef),
				getString(R.string.DirDefDef));

		editor.putString("CurrentPath", dirDef);
		editor.commit();
		editText.setText("");
		setTitle(R.string.app_name);
	}
	
    /**
     * Builds the dialog for an id. showDialog calls it only when no built dialog is kept for that
     * id, which is why dialogs that show current values are removed when closed.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        
    	/* Declaration dialog */
    	Dialog dialog = null;

        Button button_f01_id, button_f02_id, button_s01_id,
        		button_s02_id, button_s03_id, button_sr_ok_id, button_sr_c_id,
        		button_d_c_id;
        TextView textViewS_id, textViewF_id, textViewD_id;
        
        switch (dialogId) {
		case DIALOG_PR:
			// Any key dismisses and removes it, and the search's onPostExecute dismisses it when
			// the search ends.
			progressDialog = new ProgressDialog(Notepad.this);
			progressDialog.setCancelable(true);
			progressDialog.setMessage("please wait");
			dialog = progressDialog;
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_PR);
				}
			});
			
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					dialog.dismiss();
					removeDialog(DIALOG_PR);
					return false;
				}
			});
			progressDialog.dismiss();
			break;
		case DIALOG_MENU:
			MenuDialog menuDialog = new MenuDialog(Notepad.this);
			
			display = getWindowManager().getDefaultDisplay();
			// The custom menu takes two thirds of the screen width.
			menuDialog.setWidth(display.getWidth()*2/3);
			
			menuDialog.setOnCreateMenuDialog (new MenuDialog.OnCreateMenuDialog() {
				public ArrayList<xMenuItem> onxCreate () {
					ArrayList<xMenuItem> mItems = new ArrayList<xMenuItem>();
					
					// The last argument is 0 for the three group headers, a header's id for the
					// items under it, and -1 for settings and exit.
					mItems.add(new xMenuItem(MENUITEM_file, R.string.menu_file, R.drawable.menu_new, 0));
					mItems.add(new xMenuItem(MENUITEM_newFile, R.string.menu_new, R.drawable.menu_new, MENUITEM_file));
					mItems.add(new xMenuItem(MENUITEM_load, R.string.menu_load, R.drawable.menu_open, MENUITEM_file));
					mItems.add(new xMenuItem(MENUITEM_save, R.string.menu_save, R.drawable.menu_save, MENUITEM_file));
					mItems.add(new xMenuItem(MENUITEM_saveas, R.string.menu_saveas, R.drawable.menu_saveas, MENUITEM_file));
					mItems.add(new xMenuItem(MENUITEM_recent, R.string.menu_recent, R.drawable.menu_recent, MENUITEM_file));
					
					mItems.add(new xMenuItem(MENUITEM_searchT, R.string.menu_search, R.drawable.menu_search, 0));
					mItems.add(new xMenuItem(MENUITEM_search, R.string.menu_search1, R.drawable.menu_search, MENUITEM_searchT));
					mItems.add(new xMenuItem(MENUITEM_searchAndReplace, R.string.menu_searchAndReplace, R.drawable.menu_searchreplace, MENUITEM_searchT));
					
					mItems.add(new xMenuItem(MENUITEM_go, R.string.menu_go, R.drawable.menu_go, 0));
					mItems.add(new xMenuItem(MENUITEM_goUp, R.string.menu_goUp, R.drawable.menu_goup, MENUITEM_go));
					mItems.add(new xMenuItem(MENUITEM_goDown, R.string.menu_goDown, R.drawable.menu_godown, MENUITEM_go));
					
					mItems.add(new xMenuItem(MENUITEM_settings, R.string.settings_title, R.drawable.menu_options, -1));
					mItems.add(new xMenuItem(MENUITEM_exit, R.string.menu_exit, R.drawable.menu_exit, -1));

					return mItems;
				}
			});
			
			menuDialog.setOnxItemClickListener(new MenuDialog.OnxItemClickListener() {
				public void onxItemClick(int position) {
					// The value passed is handed to menuSelect as a menu id.
					menuSelect(position);
				}
			});
			dialog = menuDialog;
			break;
		case DIALOG_FILE_ID:
			// Asks whether to overwrite CurrentFile. F01 writes over it, and F02 opens the save
			// browser again to pick another name.
			dialog = new Dialog(Notepad.this);
			dialog.setContentView(R.layout.save_file);
			dialog.setTitle(R.string.save_file_title);
			
			textViewF_id = (TextView) dialog.findViewById(R.id.TextViewF);
			textViewF_id.setText(R.string.save_file_text);
			textViewF_id.setText(textViewF_id.getText() + CurrentFile + "?");
		
			button_f02_id = (Button) dialog.findViewById(R.id.ButtonF02);
			final Dialog dialog8 = dialog;
			// The buttons dismiss and remove the dialog, so its next showing is built with the name
			// just typed.
			/* Yes browser */
			button_f02_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog8.dismiss();
					removeDialog(DIALOG_FILE_ID);
			
					// Show "Choose Save filename & encode" Activity.
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					String cd = settings.getString("CurrentPath",
							getString(R.string.DirDefDef));
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), FileBrowser.class);
					intent.putExtra(FileBrowser.EXT_MODE, 2);
					intent.putExtra(FileBrowser.PATH, cd);
					startActivityForResult(intent, SAVE_REQUEST_CODE);
				}
			});
			button_f01_id = (Button) dialog.findViewById(R.id.ButtonF01);
			button_f01_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog8.dismiss();
					removeDialog(DIALOG_FILE_ID);
					// uriCurrentFile already points at the chosen path, set in onActivityResult.
					saveFile(uriCurrentFile, false);
				}
			});
			dialog.setCancelable(false);
			// Any key closes and removes the question without saving.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					dialog.dismiss();
					removeDialog(DIALOG_FILE_ID);
					return false;
				}
			});
			
			dialog.show();
			break;
		case DIALOG_SaveFile:
			dialog = new Dialog(Notepad.this);
			dialog.setContentView(R.layout.save);
			dialog.setTitle(R.string.saveFileD);
			
			// CurrentFile names the open document's file, and null for an untitled text. The buttons
			// dismiss and remove the dialog, so each showing names the document of its time.
			textViewS_id = (TextView) dialog.findViewById(R.id.TextViewS);
			textViewS_id.setText(CurrentFile);
			
			button_s01_id = (Button) dialog.findViewById(R.id.ButtonS01);// "Yes"
			button_s02_id = (Button) dialog.findViewById(R.id.ButtonS02);// "No"
			button_s03_id = (Button) dialog.findViewById(R.id.ButtonS03);// "Cancel"
			
			final Dialog dialog1 = dialog;
			button_s03_id.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancel drops the waiting request, so nothing further happens.
					pendingAction = 0;
					dialog1.dismiss();
					removeDialog(DIALOG_SaveFile);
				}
			});
			button_s01_id.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Saves first; saveFile then goes on with pendingAction once the file is written.
					menuSelect(MENUITEM_save);
					dialog1.dismiss();
					removeDialog(DIALOG_SaveFile);
				}
			});
			button_s02_id.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// No skips saving and carries out the waiting request at once.
					goOnWithPendingAction();
					dialog1.dismiss();
					removeDialog(DIALOG_SaveFile);
				}
			});
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					dialog.dismiss();
					removeDialog(DIALOG_SaveFile);
					return false;
				}
			});
			/* end of save */
			
			dialog.show();
			break;
		case DIALOG_SR:
			// Replaces every literal occurrence across the whole text with String.replace, with no
			// regular expressions; for example, find "ab" and replace "x" turn "abcab" into "xcx".
			// An empty find string changes nothing and keeps the dialog open.
			dialog = new Dialog(Notepad.this);
			dialog.setContentView(R.layout.search_replace);
			dialog.setTitle(R.string.menu_searchAndReplace);
			
			button_sr_c_id = (Button) dialog.findViewById(R.id.ButtonSRC);
			final Dialog dialog3 = dialog;
			button_sr_c_id.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog3.dismiss();
				}
			});
			button_sr_ok_id = (Button) dialog.findViewById(R.id.ButtonSROk);
			button_sr_ok_id.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EditText e1 = (EditText) dialog3.findViewById(R.id.EditText1);
					EditText e2 = (EditText) dialog3.findViewById(R.id.EditText2);
					String src = editText.getText().toString();
					String findString = e1.getText().toString();
					String replaceString = e2.getText().toString();
					
					if (!findString.equals("")) {						
						src = src.replace(findString, replaceString);
						// setText fires the text watcher, so a non-empty result marks the title
						// with '*'.
						editText.setText(src);
						dialog3.dismiss();
					}
				}
			});
			break;
		case DIALOG_NOFile_ID:
			// Shown by openFile when the file no longer exists. Any key dismisses and removes it,
			// while its OK button only dismisses it.
			dialog = new Dialog(Notepad.this);
			dialog.setContentView(R.layout.dialog);
			dialog.setTitle(R.string.info);
			dialog.setCancelable(true);
			
			textViewD_id = (TextView) dialog.findViewById(R.id.TextViewD);
			textViewD_id.setText(R.string.notFile);
			button_d_c_id = (Button) dialog.findViewById(R.id.ButtonD);
			button_d_c_id.setText(R.string.button_ok);
			final Dialog dialog6 = dialog;
			button_d_c_id.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog6.dismiss();
				}
			});
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					dialog.dismiss();
					removeDialog(DIALOG_NOFile_ID);
					return false;
				}
			});
			
			dialog.show();
			break;
	
			
		
		case DIALOG_RECENT:
			dialog = new Dialog(Notepad.this);
			dialog.setContentView(R.layout.recent);
			dialog.setTitle(R.string.recentTitle);
			dialog.setCancelable(true);
			
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					xToast.show(context, String.valueOf(keyCode) + "-" + String.valueOf(KeyEvent.KEYCODE_BACK), 0);
					// Only Back closes and removes the dialog, and returning false leaves every
					// key to the dialog's own handling.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						removeDialog(DIALOG_RECENT);
					}
					return false;
				}
			});

			final Dialog dialog5 = dialog;
			ListView lv = (ListView) dialog.findViewById(R.id.recentId);
	        lv.setAdapter(adapterRecent);
	        
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v,
						int position, long id) {
					
					// Call Method to open a file.
					uriRecentFile = Uri.fromFile(new File(adapterRecent.getItem(position).toString()));
					// With unsaved text, the chosen file waits in uriRecentFile until the save
					// question is answered.
					if (isTextChanged()) {
						pendingAction = ACTION_RECENT_FILES;
						showDialog(DIALOG_SaveFile);
					} else {
						openFile(uriRecentFile);
					}
					dialog5.dismiss();
					removeDialog(DIALOG_RECENT);
				}
	        });
			
			dialog.show();
			break;
        }
        
    	return dialog;
    }	
}
