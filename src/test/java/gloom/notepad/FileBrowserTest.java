/*
 * Tests FileBrowser both on its own and as the editor starts it: moving through folders, what open
 * and save modes list and return, row icons and attribute lines, unreadable entries, and the
 * encoding and line-end choice. Most tests build the browser directly with the extras the editor
 * passes and read results from its shadow. Those extras are the mode under "0", whether to list
 * unreadable entries under "2", and a starting path under the empty key. The start folder comes
 * from DirDef, which is set to a temporary folder before each test.
 */
package gloom.notepad;

import static gloom.notepad.Driver.dialog;
import static gloom.notepad.Driver.editor;
import static gloom.notepad.Driver.idle;
import static gloom.notepad.Driver.menu;
import static gloom.notepad.Driver.prefs;
import static gloom.notepad.Driver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import gloom.FileBrowser.FileBrowser;
import gloom.notepad.Driver.Browse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	// Root may read and write every file a test makes, while /proc/sys keeps its modes for every
	// user: drop_caches can't be read and file-nr can't be written.
	private static final File UNREADABLE = new File("/proc/sys/vm/drop_caches");
	private static final File UNWRITABLE = new File("/proc/sys/fs/file-nr");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;

	@Before
	public void defaultFolder() {
		dir = tmp.getRoot();
		prefs().edit().putString("DirDef", dir.getPath()).commit();
	}

	/** Starts FileBrowser with the extras Notepad gives it. */
	private static FileBrowser browser(int mode, boolean showCannotRead, String path) {
		Intent intent = new Intent().putExtra("0", mode).putExtra("2", showCannotRead)
				.putExtra("", path);
		return Robolectric.buildActivity(FileBrowser.class, intent).setup().get();
	}

	private static ListView list(Activity b) {
		return b.findViewById(R.id.ListView01);
	}

	private static boolean lists(Activity b, File f) {
		for (int i = 0; i < list(b).getAdapter().getCount(); i++)
			if (list(b).getAdapter().getItem(i).equals(f))
				return true;
		return false;
	}

	private static String text(Activity b, int id) {
		return ((TextView) b.findViewById(id)).getText().toString();
	}

	private static void tapAt(Activity b, int i) {
		list(b).performItemClick(null, i, i);
		idle();
	}

	/** The row's icon resource, name and attribute line. */
	private static Object[] row(Activity b, int i) {
		// Each row is a group whose child 0 is the icon and whose child 1 is a group holding the
		// name line, then the attribute line.
		ViewGroup row = (ViewGroup) list(b).getAdapter().getView(i, null, list(b));
		ViewGroup lines = (ViewGroup) row.getChildAt(1);
		// The icon is identified by the drawable resource it was created from.
		return new Object[] { shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId(),
				((TextView) lines.getChildAt(0)).getText().toString(),
				((TextView) lines.getChildAt(1)).getText().toString() };
	}

	@Test
	public void openModeGoesThroughFoldersAndReturnsTheTappedFile() throws Exception {
		File docs = tmp.newFolder("docs");
		File a = new File(docs, "a.txt");
		Files.write(a.toPath(), "a".getBytes());
		Notepad n = start();
		menu(n, R.string.menu_load);
		FileBrowser b = new Browse(n).browser;
		assertEquals("Open file", b.getTitle().toString());
		// Open mode hides LinearLayout1, which save mode shows.
		assertEquals(View.GONE, b.findViewById(R.id.LinearLayout1).getVisibility());

		// Row 0 is ".." and folders come before files, so row 1 is docs; entering it and going
		// back up through ".." returns to the start folder.
		tapAt(b, 1);
		assertEquals(docs.getPath(), text(b, R.id.BrowsePath));
		assertEquals("..", row(b, 0)[1]);
		tapAt(b, 0);
		assertEquals(dir.getPath(), text(b, R.id.BrowsePath));
		tapAt(b, 1);
		// Inside docs, row 0 is ".." again and row 1 is a.txt; tapping the file ends the browser
		// with RESULT_OK and the file's URI.
		tapAt(b, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		assertEquals(Uri.fromFile(a), shadowOf(b).getResultIntent().getData());
		assertTrue(b.isFinishing());
	}

	private static String saved(String typed) {
		// The path "null" is a string, not a missing extra, and with it the browser opens in the
		// default folder.
		FileBrowser b = browser(2, true, "null");
		((EditText) b.findViewById(R.id.EditTextBrowse)).setText(typed);
		b.findViewById(R.id.Button01).performClick();
		Intent result = shadowOf(b).getResultIntent();
		// The accepted name comes back as a string extra under the null key; no result intent
		// means nothing was accepted.
		return result == null ? null : result.getStringExtra(null);
	}

	@Test
	public void saveModeListsWritableEntriesAndReturnsTheFolderAndName() throws Exception {
		File old = tmp.newFile("old.md");
		FileBrowser b = browser(2, true, "null");
		assertEquals("Save file", b.getTitle().toString());
		assertEquals(View.VISIBLE, b.findViewById(R.id.LinearLayout1).getVisibility());
		// Tapping old.md fills the name field, and the result carries the folder as data with the
		// name kept apart.
		tapAt(b, 1);
		assertEquals("old.md", text(b, R.id.EditTextBrowse));
		b.findViewById(R.id.Button01).performClick();
		assertEquals(Uri.fromFile(dir), shadowOf(b).getResultIntent().getData());
		assertEquals("old.md", shadowOf(b).getResultIntent().getStringExtra(null));

		// .txt is added to a bare name, and to a name ending in a dot without doubling the dot;
		// blank names are refused, and with dTxtOpt off the name is kept as typed.
		assertEquals("a.txt", saved("a"));
		assertEquals("notes.txt", saved("notes."));
		assertNull(saved("  "));
		prefs().edit().putBoolean("dTxtOpt", false).commit();
		assertEquals("a", saved("a"));

		// A path naming a file opens its folder and fills the name field with it.
		b = browser(2, true, old.getPath());
		assertEquals(dir.getPath(), text(b, R.id.BrowsePath));
		assertEquals("old.md", text(b, R.id.EditTextBrowse));

		// Open mode lists a file it cannot write, and save mode leaves it out.
		assertTrue(lists(browser(1, true, null), new File(dir, "old.md")));
		prefs().edit().putString("DirDef", UNWRITABLE.getParent()).commit();
		assertTrue(lists(browser(1, true, null), UNWRITABLE));
		assertFalse(lists(browser(2, true, "null"), UNWRITABLE));
	}

	@Test
	public void theListPutsFoldersFirstWithIconsAndAttributes() throws Exception {
		String[] names = { "a.txt", "b.png", "c.mp3", "d.mp4", "e.zip", "f.apk", "g.xyz" };
		int[] icons = { R.drawable.ic_browser_text, R.drawable.ic_browser_image,
				R.drawable.ic_browser_sound, R.drawable.ic_browser_video, R.drawable.ic_browser_pack,
				R.drawable.ic_browser_apk, R.drawable.ic_browser_unknown };
		// Every file has the same size, so only the extension decides the icon; the names are
		// given in the order the list shows them.
		for (String name : names)
			Files.write(new File(dir, name).toPath(), new byte[1500]);
		tmp.newFolder("z");
		FileBrowser b = browser(1, true, null);
		assertEquals(R.drawable.ic_browser_updirectory, row(b, 0)[0]);
		assertEquals("..", row(b, 0)[1]);
		assertEquals(R.drawable.ic_browser_directory, row(b, 1)[0]);
		assertEquals("z", row(b, 1)[1]);
		// A folder's attribute line is its date and time followed by its access letters.
		assertTrue(((String) row(b, 1)[2]).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d rw"));
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], row(b, i + 2)[1]);
			assertEquals(icons[i], row(b, i + 2)[0]);
		}
		// A file's line adds its size as Api.SizeFile renders it, then two spaces and the access
		// letters.
		assertTrue(((String) row(b, 2)[2]).endsWith(" " + Api.SizeFile(1500L) + "  rw"));

		prefs().edit().putString("DirDef", "/").commit();
		// The root has no ".." row.
		assertFalse("..".equals(row(browser(1, true, null), 0)[1]));
		prefs().edit().putString("DirDef", new File(dir, "a.txt").getPath()).commit();
		// A DirDef that names a file rather than a folder makes the browser start at the root.
		assertEquals("/", text(browser(1, true, null), R.id.BrowsePath));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void theAttributeLineIsSmallerThanTheNameOnADenseScreen() {
		// Row 0 is built with no parent view, and under xhdpi its attribute text must still be
		// smaller than its name.
		ViewGroup row = (ViewGroup) list(browser(1, true, null)).getAdapter().getView(0, null, null);
		ViewGroup lines = (ViewGroup) row.getChildAt(1);
		assertTrue(((TextView) lines.getChildAt(1)).getTextSize() < ((TextView) lines.getChildAt(0)).getTextSize());
	}

	@Test
	public void anUnreadableEntryShowsTheInfoDialogOrIsLeftOut() {
		prefs().edit().putString("DirDef", UNREADABLE.getParent()).commit();
		FileBrowser b = browser(1, true, null);
		// The loop finds the unreadable entry's row rather than assuming its position.
		int i = 0;
		while (!list(b).getAdapter().getItem(i).equals(UNREADABLE))
			i++;
		// Tapping the entry shows the notDir info dialog, and the browser stays open.
		tapAt(b, i);
		assertEquals(b.getString(R.string.notDir), ((TextView) dialog().findViewById(R.id.TextViewD)).getText().toString());
		assertFalse(b.isFinishing());
		// With the flag off, unreadable entries are not listed at all.
		assertFalse(lists(browser(1, false, null), UNREADABLE));
	}

	@Test
	public void theEncodingAndFormatChoiceShowsAndAppliesToOneOpen() throws Exception {
		String text = "Привет, мир! Это проверка кодировки текста.\n";
		Files.write(new File(dir, "u8.txt").toPath(), text.getBytes("UTF-8"));
		FileBrowser save = browser(2, true, "null");
		// With no settings, the save browser's summary shows windows-1251 and CR+LF.
		assertEquals("Encoding: windows-1251  Line ends: Windows (CR+LF)", text(save, R.id.BrowseOpt));
		// BrowseOpt2 toggles both spinners on and then off again.
		save.findViewById(R.id.BrowseOpt2).performClick();
		assertEquals(View.VISIBLE, save.findViewById(R.id.sp1).getVisibility());
		assertEquals(View.VISIBLE, save.findViewById(R.id.sp2).getVisibility());
		save.findViewById(R.id.BrowseOpt2).performClick();
		assertEquals(View.GONE, save.findViewById(R.id.sp1).getVisibility());

		Notepad n = start();
		menu(n, R.string.menu_load);
		Browse open = new Browse(n);
		open.browser.findViewById(R.id.BrowseOpt2).performClick();
		// Open mode offers only the encoding: the line-end spinner stays hidden, and the summary
		// names the encoding alone.
		assertEquals(View.GONE, open.browser.findViewById(R.id.sp2).getVisibility());
		Spinner encoding = open.browser.findViewById(R.id.sp1);
		encoding.setSelection(((ArrayAdapter<CharSequence>) encoding.getAdapter()).getPosition("UTF-8"));
		idle();
		assertEquals("Encoding: UTF-8", text(open.browser, R.id.BrowseOpt));
		// The chosen UTF-8 decodes the file correctly for this one open.
		open.tap(new File(dir, "u8.txt"));
		open.back(n);
		assertEquals(text, editor(n).getText().toString());

		// A new browser falls back to the default encoding, so the same file no longer reads back
		// unchanged.
		Driver.open(n, new File(dir, "u8.txt"));
		assertFalse(text.equals(editor(n).getText().toString()));
	}
}
