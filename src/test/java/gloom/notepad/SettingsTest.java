/*
 * Drives the settings screen as a user would. Each test starts the editor, opens settings through
 * its menu and taps preference rows, going into the nested font screen when a row is not on the
 * top list. It then works the dialog and checks the stored shared preferences, the row summaries
 * or a newly started editor. Preferences written by one dialog persist for the rest of the test,
 * so a later start() or open() reads them. Seek bars and lists inside dialogs are found by walking
 * the view tree by type.
 */
package gloom.notepad;

import static gloom.notepad.Driver.editor;
import static gloom.notepad.Driver.idle;
import static gloom.notepad.Driver.menu;
import static gloom.notepad.Driver.prefs;
import static gloom.notepad.Driver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import gloom.Components.RecentFiles;
import gloom.notepad.Driver.Browse;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set by open(); pref() and tap() read it, so open() must come first in every test that uses
	 * them.
	 */
	private PreferenceActivity settings;

	/** Opens the settings screen as the Settings menu item does. */
	private PreferenceActivity open() {
		Notepad n = start();
		menu(n, R.string.settings_title);
		// The settings activity is built from the very intent the menu item fired, so the test
		// checks that the menu really starts this screen.
		settings = Robolectric.buildActivity(PreferenceActivity.class,
				shadowOf(n).getNextStartedActivity()).setup().get();
		return settings;
	}

	private Preference pref(int keyId) {
		// keyId must be a string resource whose text equals a preference key; otherwise the lookup
		// yields null.
		return settings.findPreference(settings.getString(keyId));
	}

	/**
	 * Matches adapter items by identity, clicks the first match and drains queued work. It returns
	 * false when the preference is not a row of this list, which tap() uses to decide whether to
	 * search the font screen.
	 */
	private static boolean tapIn(ListView list, Preference p) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == p) {
				list.performItemClick(null, i, i);
				idle();
				return true;
			}
		}
		return false;
	}

	/** Taps the preference's row, in the font screen when it stands there, and gives its dialog. */
	private Dialog tap(int keyId) {
		Preference p = pref(keyId);
		// A row missing from the top list is taken to live in the font screen. That screen's
		// dialog is opened only when it is not already showing, so two font rows can be tapped in
		// turn without reopening it.
		if (!tapIn(settings.getListView(), p)) {
			PreferenceScreen fonts = (PreferenceScreen) pref(R.string.fontOpt);
			if (fonts.getDialog() == null || !fonts.getDialog().isShowing())
				tapIn(settings.getListView(), fonts);
			// Fails the test when the preference is in neither list.
			assertTrue(tapIn(fonts.getDialog().findViewById(android.R.id.list), p));
		}
		// Only dialog preferences yield a dialog; for checkbox rows the tap itself toggles the
		// value and null is returned.
		return p instanceof DialogPreference ? ((DialogPreference) p).getDialog() : null;
	}

	private static void press(Dialog d, int which) {
		((AlertDialog) d).getButton(which).performClick();
		// Drains queued main-looper work so the button's effects are visible before the caller
		// asserts.
		idle();
	}

	/**
	 * Pre-order depth-first walk that includes the root itself. Indexes in the result follow child
	 * order, which is why callers can pick bars or lists by position.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				views(((ViewGroup) root).getChildAt(i), type, found);
		return found;
	}

	private static <T extends View> List<T> views(Dialog d, Class<T> type) {
		// Starting at the decor view covers the whole dialog window, not only its content area.
		return views(d.getWindow().getDecorView(), type, new ArrayList<T>());
	}

	private String summary(int keyId) {
		// String.valueOf turns a null summary into "null" instead of throwing, so a missing
		// summary becomes an assertion mismatch.
		return String.valueOf(pref(keyId).getSummary());
	}

	@Test
	public void everyPreferenceShowsItsValueAndAChangeUpdatesIt() {
		open();
		assertEquals("windows-1251", summary(R.string.textEncoding));
		assertEquals("5", summary(R.string.recentCount));
		assertEquals("18", summary(R.string.textSize));
		assertEquals("#000000", summary(R.string.textColor));
		assertEquals("#FFFFFF", summary(R.string.BackgroundColor));
		assertEquals("#FFFF00", summary(R.string.searchColor));
		assertEquals("Default", summary(R.string.typeface));
		assertEquals("/sdcard/fonts", summary(R.string.fontDir));
		assertEquals("/sdcard", summary(R.string.DirDef));
		assertEquals("Standard", summary(R.string.keyBackk));
		assertEquals("Portrait", summary(R.string.screenOrient));
		assertEquals("Options menu", summary(R.string.menuOpt));
		assertEquals("Windows (CR+LF)", summary(R.string.fileFormat));

		Dialog d = tap(R.string.keyBackk);
		((AlertDialog) d).getListView().performItemClick(null, 2, 2);
		idle();
		assertEquals("Ask to save", summary(R.string.keyBackk));
		assertEquals("3", prefs().getString("keyBackk", null));
	}

	@Test
	public void colourDialogsStoreTheColourAndTheEditorUsesIt() {
		open();
		// rgb(255, 8, 0) must read back as "#FF0800" and rgb(0, 0, 171) as "#0000AB". The stored
		// text colour is the int's decimal string, and the three bars set red, green and blue in
		// that order.
		int[] colours = { Color.rgb(255, 8, 0), Color.rgb(0, 0, 171) };
		int[] keys = { R.string.textColor, R.string.BackgroundColor };
		for (int i = 0; i < 2; i++) {
			Dialog d = tap(keys[i]);
			List<SeekBar> bars = views(d, SeekBar.class);
			assertEquals(3, bars.size());
			bars.get(0).setProgress(Color.red(colours[i]));
			bars.get(1).setProgress(Color.green(colours[i]));
			bars.get(2).setProgress(Color.blue(colours[i]));
			press(d, DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals("#FF0800", summary(R.string.textColor));
		assertEquals("#0000AB", summary(R.string.BackgroundColor));
		assertEquals(String.valueOf(colours[0]), prefs().getString("textColor", null));

		// Moving red to 0 and then cancelling must leave both the stored colour and the summary
		// unchanged.
		Dialog d = tap(R.string.textColor);
		views(d, SeekBar.class).get(0).setProgress(0);
		press(d, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("#FF0800", summary(R.string.textColor));

		// A freshly started editor takes both colours from the stored preferences.
		Notepad n = start();
		assertEquals(colours[0], editor(n).getCurrentTextColor());
		assertEquals(colours[1], ((ColorDrawable) editor(n).getBackground()).getColor());
	}

	@Test
	public void numberDialogsStayWithinTheirBoundsAndSetTheTextSize() {
		open();
		Dialog d = tap(R.string.textSize);
		// Three clicks on the plus view take the default 18 to 21.
		View plus = d.findViewById(1000);
		for (int i = 0; i < 3; i++)
			plus.performClick();
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(21, prefs().getInt("textSize", 0));
		assertEquals("21", summary(R.string.textSize));

		d = tap(R.string.recentCount);
		// Ten clicks from the default 5 would go far below 1, yet the value stays at 1, so the
		// dialog clamps at its lower bound.
		for (int i = 0; i < 10; i++)
			d.findViewById(1001).performClick();
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, prefs().getInt("recentCount", 0));

		Notepad n = start();
		assertEquals(21f, editor(n).getTextSize(), 0.01f);
	}

	@Test
	public void typefaceListsTheSystemAndFolderFontsAndTheEditorUsesTheChoice() throws Exception {
		File fonts = tmp.newFolder("fonts");
		// Copying a real system font gives Own.ttf loadable bytes, while notes.txt checks that
		// non-font files are left out.
		Files.copy(new File("/system/fonts").listFiles()[0].toPath(), new File(fonts, "Own.ttf").toPath());
		Files.write(new File(fonts, "notes.txt").toPath(), "x".getBytes());
		prefs().edit().putBoolean("fontStrange", true).putString("fontDir", fonts.getPath()).commit();
		open();
		Dialog d = tap(R.string.typeface);
		ListView list = (ListView) views(d, ListView.class).get(0);
		int count = list.getAdapter().getCount();
		// System fonts plus exactly one folder entry, with the folder's font listed last.
		assertEquals(new File("/system/fonts").listFiles().length + 1, count);
		assertEquals(new File(fonts, "Own.ttf"), list.getAdapter().getItem(count - 1));

		list.performItemClick(null, count - 1, count - 1);
		// Choosing a row only retitles the dialog; the path is saved when OK is pressed.
		assertEquals("Typeface: Own.ttf", String.valueOf(shadowOf(d).getTitle()));
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(new File(fonts, "Own.ttf").getPath(), prefs().getString("typeface", null));
		assertEquals("Own.ttf", summary(R.string.typeface));

		// The editor loads the stored path, so its typeface differs from the default.
		assertNotSame(Typeface.DEFAULT, editor(start()).getTypeface());
	}

	@Test
	public void typefaceOkWithNoRowTappedKeepsTheStoredFont() throws Exception {
		File font = new File("/system/fonts").listFiles()[0];
		prefs().edit().putString("fontDir", tmp.newFolder("fonts").getPath())
				.putString("typeface", font.getPath()).commit();
		open();
		// With no row chosen, OK must keep the stored path and its file-name summary.
		press(tap(R.string.typeface), DialogInterface.BUTTON_POSITIVE);
		assertEquals(font.getPath(), prefs().getString("typeface", null));
		assertEquals(font.getName(), summary(R.string.typeface));

		// A missing folder with folder fonts enabled must still leave the stored typeface alone on
		// OK.
		prefs().edit().putBoolean("fontStrange", true).putString("fontDir", "/no/such/folder").commit();
		press(tap(R.string.typeface), DialogInterface.BUTTON_POSITIVE);
		assertEquals(font.getPath(), prefs().getString("typeface", null));
		// A folder setting that names a file can't be listed: the system fonts still show.
		prefs().edit().putString("fontDir", font.getPath()).commit();
		ListView list = (ListView) views(tap(R.string.typeface), ListView.class).get(0);
		assertEquals(new File("/system/fonts").listFiles().length, list.getAdapter().getCount());
	}

	@Test
	public void folderDialogBrowsesFromTheStoredFolderAndTheBrowserStartsThere() throws Exception {
		File inner = tmp.newFolder("inner");
		prefs().edit().putString("DirDef", tmp.getRoot().getPath()).commit();
		open();
		Dialog d = tap(R.string.DirDef);
		ListView list = (ListView) views(d, ListView.class).get(0);
		// The browser lists the stored folder's parent first, then its subfolders, so row 1 is
		// "inner".
		assertEquals(tmp.getRoot().getParentFile(), list.getAdapter().getItem(0));
		assertEquals(inner, list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(inner.getPath(), prefs().getString("DirDef", null));
		assertEquals(inner.getPath(), summary(R.string.DirDef));

		Notepad n = start();
		menu(n, R.string.menu_load);
		// The file browser opened for loading starts in the folder just stored.
		TextView path = new Browse(n).browser.findViewById(R.id.BrowsePath);
		assertEquals(inner.getPath(), path.getText().toString());

		prefs().edit().putString("fontDir", "/no/such/folder").commit();
		d = tap(R.string.fontDir);
		// For a folder that does not exist, the path view 1023 falls back to the root "/".
		assertEquals("/", ((TextView) d.findViewById(1023)).getText().toString());
		press(d, DialogInterface.BUTTON_NEGATIVE);
		File file = tmp.newFile("a.txt");
		prefs().edit().putString("fontDir", file.getPath()).commit();
		list = (ListView) views(tap(R.string.fontDir), ListView.class).get(0);
		// A setting that names a file still opens the folder dialog, with one row.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void encodingListsAutoAndEveryCharset() {
		open();
		ListPreference encoding = (ListPreference) pref(R.string.textEncoding);
		assertEquals("Auto", encoding.getEntries()[0]);
		// The entries are "Auto" followed by every charset the JVM offers.
		assertEquals(Charset.availableCharsets().size() + 1, encoding.getEntries().length);
		Dialog d = tap(R.string.textEncoding);
		// The row is looked up by value, so the tap does not depend on charset ordering.
		int utf8 = encoding.findIndexOfValue("UTF-8");
		((AlertDialog) d).getListView().performItemClick(null, utf8, utf8);
		idle();
		assertEquals("UTF-8", prefs().getString("textEncoding", null));
		assertEquals("UTF-8", summary(R.string.textEncoding));
	}

	@Test
	public void orientationSetsTheEditorAndTheSettingsScreen() {
		open();
		Dialog d = tap(R.string.screenOrient);
		((AlertDialog) d).getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals("Landscape", summary(R.string.screenOrient));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, start().getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open().getRequestedOrientation());
	}

	@Test
	public void checkBoxesHoldTheOptionsTheAppReads() {
		open();
		int[] keys = { R.string.wrappingOpt, R.string.fileNotRead, R.string.dTxtOpt,
				R.string.autoSave, R.string.searchOpt, R.string.fontStrange };
		for (int key : keys)
			assertTrue(pref(key) instanceof CheckBoxPreference);
		// Wrapping is on by default. One tap turns it off, and the editor then scrolls
		// horizontally instead of wrapping.
		assertTrue(((CheckBoxPreference) pref(R.string.wrappingOpt)).isChecked());
		tap(R.string.wrappingOpt);
		assertFalse(prefs().getBoolean("wrappingOpt", true));
		assertTrue(editor(start()).isHorizontallyScrollable());
	}

	@Test
	public void clearRecentFilesEmptiesTheListOnlyOnOk() throws Exception {
		// The list is written through the application context and read through the settings
		// activity, so both contexts see the same entries.
		new RecentFiles(RuntimeEnvironment.getApplication()).add(tmp.newFile("a.txt"));
		open();
		// Cancel must keep the single entry; only OK empties the list.
		press(tap(R.string.recentClear), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, new RecentFiles(settings).getList().getCount());
		press(tap(R.string.recentClear), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, new RecentFiles(settings).getList().getCount());
	}
}
