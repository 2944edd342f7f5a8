/*
 * Exercises the notepad's document jobs end to end under Robolectric: new, open, save, save as,
 * recent files, exit, auto save, and the unsaved-changes and overwrite questions. Each test writes
 * real files into a per-test temporary folder and drives the editor through Driver's menu, dialog
 * and browser helpers. It then checks the file bytes in a named charset, the editor text and the
 * window title. Settings are committed before the activity under test is built or, for the
 * encoding, between pause and resume.
 */
package gloom.notepad;

import static gloom.notepad.Driver.click;
import static gloom.notepad.Driver.dialog;
import static gloom.notepad.Driver.editor;
import static gloom.notepad.Driver.menu;
import static gloom.notepad.Driver.open;
import static gloom.notepad.Driver.prefs;
import static gloom.notepad.Driver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import gloom.notepad.Driver.Browse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {
	/**
	 * Cyrillic sample whose bytes differ between windows-1251 and UTF-8, so a file decoded with
	 * the wrong charset cannot come back equal to it; each line ends in a newline, so line ends
	 * are checked on every round trip too.
	 */
	private static final String CYRILLIC = "Привет, мир! Это проверка кодировки текста.\n"
			+ "Съешь же ещё этих мягких французских булок.\n"
			+ "Да выпей чаю, и всё будет хорошо сегодня.\n";

	/**
	 * A fresh folder per test, deleted afterwards, so names such as doc.txt can repeat across
	 * tests without meeting an earlier file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;

	@Before
	public void defaultFolder() {
		dir = tmp.getRoot();
		// Points DirDef at the temporary folder, so every browser the editor starts opens there
		// and tests can find entries by File.
		prefs().edit().putString("DirDef", dir.getPath()).commit();
	}

	/**
	 * Encodes the text in the given charset and writes it to a file in the temporary folder,
	 * replacing any earlier file of that name.
	 */
	private File file(String name, String text, String charset) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(charset));
		return f;
	}

	private static String read(File f, String charset) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), charset);
	}

	/**
	 * Starts the editor as another app's view request for this file, which loads it on start
	 * without the browser.
	 */
	private static ActivityController<Notepad> view(File f) {
		return start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
	}

	private static String title(Activity a) {
		return a.getTitle().toString();
	}

	@Test
	public void newEmptiesTheEditorAndResetsTheTitle() throws Exception {
		Notepad n = view(file("a.txt", "text\n", "UTF-8")).get();
		menu(n, R.string.menu_new);
		assertEquals("", editor(n).getText().toString());
		// With no file attached, the title goes back to the app name.
		assertEquals("Notepad", title(n));
	}

	@Test
	public void openWithAutoDetectsTheCharsetAndAddsToRecentFiles() throws Exception {
		// Auto makes the editor pick the charset per file, so the same text saved as windows-1251
		// and as UTF-8 must both read back unchanged.
		prefs().edit().putString("textEncoding", "Auto").commit();
		File cp1251 = file("cp.txt", CYRILLIC, "windows-1251");
		File utf8 = file("u8.txt", CYRILLIC, "UTF-8");
		Notepad n = start();
		for (File f : new File[] { cp1251, utf8 }) {
			menu(n, R.string.menu_load);
			Browse b = new Browse(n);
			// Extra "0" is the browser mode: 1 is the open mode and 2 is the save mode used in the
			// tests below.
			assertEquals(1, b.request.intent.getIntExtra("0", 0));
			b.tap(f);
			b.back(n);
			assertEquals(CYRILLIC, editor(n).getText().toString());
			assertEquals(f.getName(), title(n));
		}
		// The recent list holds paths, newest first: u8.txt was opened last, so it is item 0 and
		// cp.txt is item 1.
		menu(n, R.string.menu_recent);
		ListView recent = dialog().findViewById(R.id.recentId);
		assertEquals(utf8.getPath(), recent.getAdapter().getItem(0));
		assertEquals(cp1251.getPath(), recent.getAdapter().getItem(1));
	}

	@Test
	public void openWithANamedEncodingUsesIt() throws Exception {
		prefs().edit().putString("textEncoding", "UTF-16LE").commit();
		File f = file("wide.txt", "wide text\n", "UTF-16LE");
		Notepad n = start();
		open(n, f);
		assertEquals("wide text\n", editor(n).getText().toString());
	}

	@Test
	public void saveOfANewDocumentBrowsesTheDefaultFolderAndWritesTheChoices() throws Exception {
		Notepad n = start();
		menu(n, R.string.menu_new);
		editor(n).setText("один\nдва");
		menu(n, R.string.menu_save);
		Browse b = new Browse(n);
		// A document with no file has nowhere to save in place, so Save starts the browser in save
		// mode.
		assertEquals(2, b.request.intent.getIntExtra("0", 0));
		assertEquals(dir.getPath(), ((TextView) b.browser.findViewById(R.id.BrowsePath)).getText());
		Spinner encoding = b.browser.findViewById(R.id.sp1);
		Spinner format = b.browser.findViewById(R.id.sp2);
		// The browser's spinner choices override the settings for this save only: UTF-8 and format
		// index 2, which the assertion below shows ends lines with CR alone.
		encoding.setSelection(((android.widget.ArrayAdapter<CharSequence>) encoding.getAdapter())
				.getPosition("UTF-8"));
		format.setSelection(2);
		// The name is typed without an extension, and the browser adds .txt under the default
		// settings.
		b.save("notes");
		b.back(n);
		File saved = new File(dir, "notes.txt");
		assertEquals("один\rдва", read(saved, "UTF-8"));
		assertEquals("notes.txt", title(n));

		// Save As starts a new browser with the defaults again, so this copy comes out in
		// windows-1251 with CR+LF, and the odd characters of the name are kept as typed.
		menu(n, R.string.menu_saveas);
		b = new Browse(n);
		b.save("50% #1?");
		b.back(n);
		assertEquals("один\r\nдва", read(new File(dir, "50% #1?.txt"), "windows-1251"));
	}

	@Test
	public void saveOfADocumentWithAFileWritesInPlaceWithTheSettings() throws Exception {
		// With fileFormat2 and UTF-8 set before start, the in-place write below keeps the editor's
		// LF line ends.
		prefs().edit().putString("fileFormat", RuntimeEnvironment.getApplication().getString(R.string.fileFormat2))
				.putString("textEncoding", "UTF-8").commit();
		File f = file("place.txt", "старый\r\n", "UTF-8");
		Notepad n = start();
		open(n, f);
		editor(n).setText("новый\nтекст");
		// Any edit marks the title with a leading asterisk until the next save.
		assertEquals("*place.txt", title(n));
		menu(n, R.string.menu_save);
		// A document tied to a file is written in place, so no browser is started.
		assertNull(shadowOf(n).getNextStartedActivityForResult());
		assertEquals("новый\nтекст", read(f, "UTF-8"));
		assertEquals("place.txt", title(n));
	}

	@Test
	public void saveAsAlwaysBrowsesAndAnExistingFileAsksFirst() throws Exception {
		File old = file("old.txt", "old\n", "windows-1251");
		Notepad n = start();
		open(n, old);
		editor(n).setText("new");
		menu(n, R.string.menu_saveas);
		Browse b = new Browse(n);
		// Tapping an existing file in save mode copies its name into the name field.
		b.tap(old);
		assertEquals("old.txt", ((TextView) b.browser.findViewById(R.id.EditTextBrowse)).getText().toString());
		b.save("old.txt");
		b.back(n);
		// Saving over an existing file asks first and writes nothing until the question is
		// answered.
		Dialog ask = dialog();
		assertEquals("Overwrite old.txt?", ((TextView) ask.findViewById(R.id.TextViewF)).getText().toString());
		// ButtonF02 declines, and the editor then starts a fresh browser, fetched below, so
		// another name can be typed.
		click(ask, R.id.ButtonF02);
		assertFalse(ask.isShowing());
		b = new Browse(n);
		b.save("copy");
		b.back(n);
		// The copy gets the new text while old.txt still holds its first content.
		assertEquals("new", read(new File(dir, "copy.txt"), "windows-1251"));
		assertEquals("old\n", read(old, "windows-1251"));

		menu(n, R.string.menu_saveas);
		b = new Browse(n);
		b.save("old.txt");
		b.back(n);
		// ButtonF01 accepts: old.txt is overwritten and becomes the document's file, so the later
		// Save writes there without a browser.
		click(dialog(), R.id.ButtonF01);
		assertEquals("new", read(old, "windows-1251"));
		assertEquals("old.txt", title(n));
		editor(n).setText("newer");
		menu(n, R.string.menu_save);
		assertNull(shadowOf(n).getNextStartedActivityForResult());
		assertEquals("newer", read(old, "windows-1251"));
	}

	@Test
	public void aFileFromAnotherAppOpensWithTheEncodingSettingAndSavesBack() throws Exception {
		prefs().edit().putString("textEncoding", "UTF-8").commit();
		File f = file("shared.txt", CYRILLIC, "UTF-8");
		// A file handed over by another app opens with the encoding setting and stays attached, so
		// Save writes back to that same file.
		Notepad n = view(f).get();
		assertEquals(CYRILLIC, editor(n).getText().toString());
		assertEquals("shared.txt", title(n));
		editor(n).setText("ответ");
		menu(n, R.string.menu_save);
		assertNull(shadowOf(n).getNextStartedActivityForResult());
		assertEquals("ответ", read(f, "UTF-8"));
	}

	@Test
	public void yesInTheQuestionSavesAndThenGoesOn() throws Exception {
		File f = file("doc.txt", "doc\n", "windows-1251");

		Notepad n = start();
		editor(n).setText("draft");
		menu(n, R.string.menu_new);
		Dialog ask = dialog();
		// ButtonS01 is Yes: the document has no file, so saving needs the browser first, and New
		// runs only after that save finishes.
		click(ask, R.id.ButtonS01);
		assertFalse(ask.isShowing());
		Browse b = new Browse(n);
		b.save("draft");
		b.back(n);
		assertEquals("draft", read(new File(dir, "draft.txt"), "windows-1251"));
		assertEquals("", editor(n).getText().toString());
		assertEquals("Notepad", title(n));

		// This time the document has a file, so Yes writes in place and Open goes straight on to
		// its browser in open mode.
		n = view(f).get();
		editor(n).setText("opened then changed");
		menu(n, R.string.menu_load);
		click(dialog(), R.id.ButtonS01);
		assertEquals("opened then changed", read(f, "windows-1251"));
		assertEquals(1, new Browse(n).request.intent.getIntExtra("0", 0));

		editor(n).setText("changed before exit");
		menu(n, R.string.menu_exit);
		// Yes before Exit saves and then finishes the activity.
		click(dialog(), R.id.ButtonS01);
		assertEquals("changed before exit", read(f, "windows-1251"));
		assertTrue(n.isFinishing());
	}

	@Test
	public void noGoesOnWithoutSavingAndCancelKeepsAll() throws Exception {
		File f = file("doc.txt", "doc\n", "windows-1251");
		Notepad n = view(f).get();
		editor(n).setText("changed");
		menu(n, R.string.menu_exit);
		Dialog ask = dialog();
		// ButtonS03 cancels: the dialog closes, and the editor, its text and its marked title stay
		// as they were.
		click(ask, R.id.ButtonS03);
		assertFalse(ask.isShowing());
		assertFalse(n.isFinishing());
		assertEquals("changed", editor(n).getText().toString());
		assertEquals("*doc.txt", title(n));

		menu(n, R.string.menu_new);
		ask = dialog();
		// ButtonS02 is No: New goes on and the changes are dropped, leaving the file untouched.
		click(ask, R.id.ButtonS02);
		assertFalse(ask.isShowing());
		assertEquals("", editor(n).getText().toString());
		assertEquals("doc\n", read(f, "windows-1251"));
	}

	@Test
	public void aQuestionLeftWithoutGoingOnLeavesNoActionForALaterSave() throws Exception {
		// Each question is answered and its browser cancelled, so neither the open nor the
		// save-then-open may run later.
		Notepad n = start();
		editor(n).setText("one");
		menu(n, R.string.menu_load);
		click(dialog(), R.id.ButtonS02);
		Browse open = new Browse(n);
		// Cancelling the open browser after No leaves the document as it was.
		shadowOf(n).receiveResult(open.request.intent, Activity.RESULT_CANCELED, null);

		menu(n, R.string.menu_load);
		// Yes on an unnamed document starts a save browser, and cancelling it must drop the
		// pending Open as well.
		click(dialog(), R.id.ButtonS01);
		Browse save = new Browse(n);
		shadowOf(n).receiveResult(save.request.intent, Activity.RESULT_CANCELED, null);

		// A plain Save now only saves; had the Open been kept, a second browser would be waiting
		// and the last assertion would fail.
		menu(n, R.string.menu_save);
		save = new Browse(n);
		assertEquals(2, save.request.intent.getIntExtra("0", 0));
		save.save("one");
		save.back(n);
		assertEquals("one", read(new File(dir, "one.txt"), "windows-1251"));
		assertNull(shadowOf(n).getNextStartedActivityForResult());
	}

	@Test
	public void exitClosesTheEditor() {
		Notepad n = start();
		// An unchanged document needs no question, so Exit finishes at once.
		menu(n, R.string.menu_exit);
		assertTrue(n.isFinishing());
	}

	@Test
	public void recentFilesListTheNewestFirstUpToTheSettingAndOpenOne() throws Exception {
		// recentCount caps the list, so only the two newest of the three opened paths remain.
		prefs().edit().putInt("recentCount", 2).commit();
		File a = file("a.txt", "a\n", "UTF-8");
		File b = file("b.txt", "b\n", "UTF-8");
		File c = file("c.txt", "c\n", "UTF-8");
		Notepad n = start();
		for (File f : new File[] { a, b, c }) {
			open(n, f);
		}
		editor(n).setText("changed");
		menu(n, R.string.menu_recent);
		ListView recent = dialog().findViewById(R.id.recentId);
		assertEquals(2, recent.getAdapter().getCount());
		assertEquals(c.getPath(), recent.getAdapter().getItem(0));
		Dialog list = dialog();
		// Item 1 is b.txt, the second newest; with the editor changed, picking it closes the list
		// and asks the unsaved-changes question.
		recent.performItemClick(null, 1, 1);
		assertFalse(list.isShowing());
		click(dialog(), R.id.ButtonS01);
		// Yes writes the changes to c.txt, the open file, in the default windows-1251, before
		// b.txt replaces it.
		assertEquals("changed", read(c, "windows-1251"));
		assertEquals("b\n", editor(n).getText().toString());
		assertEquals("b.txt", title(n));
		editor(n).setText("b2");
		// b.txt is now the document's file, so Save writes to it directly.
		menu(n, R.string.menu_save);
		assertEquals("b2", read(b, "windows-1251"));
	}

	@Test
	public void autoSaveWritesADocumentWithAFileWhenTheEditorCloses() throws Exception {
		// With autoSave on, closing the activity through its lifecycle writes the edited text to
		// its file.
		prefs().edit().putBoolean("autoSave", true).commit();
		File f = file("auto.txt", "before\n", "windows-1251");
		ActivityController<Notepad> c = view(f);
		editor(c.get()).setText("after");
		c.pause().stop().destroy();
		assertEquals("after", read(f, "windows-1251"));
	}

	@Test
	public void changingTheEncodingReadsTheFileAgainOnReturn() throws Exception {
		File f = file("enc.txt", CYRILLIC, "UTF-8");
		ActivityController<Notepad> c = view(f);
		// With no encoding setting, the UTF-8 file is decoded with the default encoding, so the
		// text comes out wrong.
		assertFalse(CYRILLIC.equals(editor(c.get()).getText().toString()));
		c.pause();
		// Changing the setting while paused makes the editor read the file again on resume with
		// the new charset.
		prefs().edit().putString("textEncoding", "UTF-8").commit();
		c.resume();
		assertEquals(CYRILLIC, editor(c.get()).getText().toString());
	}

	@Test
	public void theOverwriteQuestionNamesTheFileTypedEachTime() throws Exception {
		file("one.txt", "1\n", "UTF-8");
		file("two.txt", "2\n", "UTF-8");
		Notepad n = start();
		for (String name : new String[] { "one.txt", "two.txt" }) {
			editor(n).setText("text for " + name);
			menu(n, R.string.menu_saveas);
			Browse b = new Browse(n);
			// Each name is already a file, so every save asks, and the question must show the name
			// typed this time, not the one before.
			b.save(name);
			b.back(n);
			Dialog ask = dialog();
			assertEquals("Overwrite " + name + "?", ((TextView) ask.findViewById(R.id.TextViewF)).getText().toString());
			click(ask, R.id.ButtonF01);
			assertFalse(ask.isShowing());
			assertEquals("text for " + name, read(new File(dir, name), "windows-1251"));
		}
	}

	@Test
	public void theUnsavedChangesQuestionNamesTheOpenDocument() throws Exception {
		File a = file("a.txt", "a\n", "UTF-8");
		Notepad n = start();
		editor(n).setText("draft");
		menu(n, R.string.menu_saveas);
		Browse b = new Browse(n);
		// Saving to two.txt and then opening a.txt checks that the question follows the document
		// now open.
		b.save("two");
		b.back(n);
		open(n, a);
		editor(n).setText("changed");
		menu(n, R.string.menu_new);
		assertEquals("a.txt", ((TextView) dialog().findViewById(R.id.TextViewS)).getText().toString());
		click(dialog(), R.id.ButtonS02);
		editor(n).setText("untitled");
		// An unnamed document shows an empty name in the question.
		menu(n, R.string.menu_new);
		assertEquals("", ((TextView) dialog().findViewById(R.id.TextViewS)).getText().toString());
	}

	@Test
	public void aFileThatIsGoneIsReportedAndTheOpenDocumentStaysWithItsCharset() throws Exception {
		prefs().edit().putString("textEncoding", "Auto").commit();
		File gone = file("gone.txt", "gone\n", "UTF-8");
		File u8 = file("u8.txt", CYRILLIC, "UTF-8");
		// gone.txt is opened first and u8.txt last, so in the recent list u8.txt is item 0 and
		// gone.txt is item 1.
		Notepad n = view(gone).get();
		open(n, u8);
		gone.delete();
		menu(n, R.string.menu_recent);
		((ListView) dialog().findViewById(R.id.recentId)).performItemClick(null, 1, 1);
		Driver.idle();
		// A file deleted since it was listed is reported in an info dialog, nothing is loaded, and
		// the open document stays.
		assertEquals(n.getString(R.string.notFile), ((TextView) dialog().findViewById(R.id.TextViewD)).getText().toString());
		assertEquals(CYRILLIC, editor(n).getText().toString());
		assertEquals("u8.txt", title(n));
		editor(n).setText("ещё");
		// The save still uses UTF-8, the charset found when u8.txt was opened.
		menu(n, R.string.menu_save);
		assertEquals("ещё", read(u8, "UTF-8"));

		// Root reads every file a test makes, but not this one.
		n = view(new File("/proc/sys/vm/drop_caches")).get();
		// An unreadable file given by a view request shows a toast instead, and the editor opens
		// empty.
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals(n.getString(R.string.notFile2), toast.getText().toString());
		assertEquals("", editor(n).getText().toString());
	}

	@Test
	public void aBrowserLeftWithBackLeavesItsChoiceForNoLaterSave() throws Exception {
		File f = file("keep.txt", "one\ntwo", "windows-1251");
		Notepad n = view(f).get();
		editor(n).setText("one\ntwo\nthree");
		menu(n, R.string.menu_saveas);
		Browse b = new Browse(n);
		// Opens the spinners and picks choices that differ from the defaults.
		b.browser.findViewById(R.id.BrowseOpt2).performClick();
		Spinner encoding = b.browser.findViewById(R.id.sp1);
		encoding.setSelection(((android.widget.ArrayAdapter<CharSequence>) encoding.getAdapter())
				.getPosition("UTF-16LE"));
		((Spinner) b.browser.findViewById(R.id.sp2)).setSelection(2);
		Driver.idle();
		// Back leaves the browser without a chosen file, so the result handed back carries no
		// save, and the choices must not stick to a later one.
		b.browser.onBackPressed();
		b.back(n);
		menu(n, R.string.menu_save);
		// Save writes in place with the default windows-1251 and CR+LF, not the UTF-16LE and
		// CR-only choices left in the abandoned browser.
		assertEquals("one\r\ntwo\r\nthree", read(f, "windows-1251"));
	}
}
