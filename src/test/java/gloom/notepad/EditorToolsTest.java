/*
 * Checks the editor's tools beyond files: the search panel with its highlights and stepping,
 * search and replace, jumps to the top and bottom, the menu dialog on the menu key, and the
 * back-key setting. Searches run as AsyncTasks, so the executor is swapped for a direct one. Every
 * key press, button or tap is followed by idling the main looper before spans, selection, toasts
 * and dialogs are checked.
 */
package gloom.notepad;

import static gloom.notepad.Driver.click;
import static gloom.notepad.Driver.dialog;
import static gloom.notepad.Driver.editor;
import static gloom.notepad.Driver.idle;
import static gloom.notepad.Driver.menu;
import static gloom.notepad.Driver.prefs;
import static gloom.notepad.Driver.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Editable;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import gloom.Components.MenuDialog;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

	@Before
	public void runSearchesAtOnce() {
		// Runs every AsyncTask on the calling thread, so search results are already in the editor
		// when press returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Sends a full down and up pair through the activity, as a hardware key does.
	 */
	private static void key(Notepad n, int keyCode) {
		n.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		n.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	private static View panel(Notepad n) {
		return n.findViewById(R.id.search_plate);
	}

	private static void press(Notepad n, int buttonId) {
		n.findViewById(buttonId).performClick();
		idle();
	}

	/**
	 * Highlights are BackgroundColorSpans on the editor text, sorted by start so tests can index
	 * them in text order.
	 */
	private static BackgroundColorSpan[] highlights(Notepad n) {
		Editable text = editor(n).getText();
		BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
		Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
		return spans;
	}

	@Test
	public void searchPanelHighlightsMatchesAndStepsBetweenThem() {
		// The colour setting is the colour's int written as a decimal string, and the span below
		// must carry it back as 0xFF00FF00.
		prefs().edit().putString("searchColor", "-16711936").commit();
		Notepad n = start();
		editor(n).setText("   abc xyz ABC\n\nabc");
		menu(n, R.string.menu_search);
		assertEquals(View.VISIBLE, panel(n).getVisibility());

		((EditText) n.findViewById(R.id.search_src_text)).setText("Abc");
		press(n, R.id.search1);
		// Case is ignored: "Abc" matches at 3, 11 and 16 in "   abc xyz ABC\n\nabc", the middle
		// match spans 11 to 14, and the cursor goes to the first.
		BackgroundColorSpan[] spans = highlights(n);
		Editable text = editor(n).getText();
		assertEquals(3, spans.length);
		assertArrayEquals(new int[] { 3, 11, 16 }, new int[] { text.getSpanStart(spans[0]),
				text.getSpanStart(spans[1]), text.getSpanStart(spans[2]) });
		assertEquals(14, text.getSpanEnd(spans[1]));
		assertEquals(0xFF00FF00, spans[0].getBackgroundColor());
		assertEquals(3, editor(n).getSelectionStart());
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals("Found: 3", toast.getText().toString());

		// btn1 steps back and btn2 forward without wrapping: back from the first match stays at 3,
		// three steps forward stop at 16, and one back from there gives 11.
		press(n, R.id.search_voice_btn1);
		assertEquals(3, editor(n).getSelectionStart());
		press(n, R.id.search_voice_btn2);
		press(n, R.id.search_voice_btn2);
		press(n, R.id.search_voice_btn2);
		assertEquals(16, editor(n).getSelectionStart());
		press(n, R.id.search_voice_btn1);
		assertEquals(11, editor(n).getSelectionStart());

		// Closing the panel with the same menu item also removes every highlight.
		menu(n, R.string.menu_search);
		assertEquals(View.GONE, panel(n).getVisibility());
		assertEquals(0, highlights(n).length);
	}

	@Test
	public void anEmptySearchFieldDoesNothing() {
		Notepad n = start();
		editor(n).setText("abc");
		menu(n, R.string.menu_search);
		((EditText) n.findViewById(R.id.search_src_text)).setText("  ");
		press(n, R.id.search1);
		assertEquals(0, highlights(n).length);
		assertEquals(null, ShadowToast.getLatestToast());
	}

	@Test
	public void searchKeyShowsThePanelOnlyWhileItsSettingIsOn() {
		Notepad n = start();
		key(n, KeyEvent.KEYCODE_SEARCH);
		assertEquals(View.VISIBLE, panel(n).getVisibility());

		// The test starts a new activity after turning searchOpt off, and that one ignores the
		// search key.
		prefs().edit().putBoolean("searchOpt", false).commit();
		n = start();
		key(n, KeyEvent.KEYCODE_SEARCH);
		assertEquals(View.GONE, panel(n).getVisibility());
	}

	@Test
	public void searchAndReplaceChangesEveryLiteralMatch() {
		Notepad n = start();
		editor(n).setText("a.b a.b axb");
		n.setTitle("Notepad");
		menu(n, R.string.menu_searchAndReplace);
		Dialog d = dialog();
		// OK with empty fields leaves the dialog open and the text unchanged.
		click(d, R.id.ButtonSROk);
		assertTrue(d.isShowing());
		assertEquals("a.b a.b axb", editor(n).getText().toString());

		((EditText) d.findViewById(R.id.EditText1)).setText("a.b");
		((EditText) d.findViewById(R.id.EditText2)).setText("c");
		// The pattern is literal, so the dot matches only a dot and axb stays; the replacement
		// also marks the title as changed.
		click(d, R.id.ButtonSROk);
		assertFalse(d.isShowing());
		assertEquals("c c axb", editor(n).getText().toString());
		assertEquals("*Notepad", n.getTitle().toString());
	}

	@Test
	public void goToTopAndBottomMoveTheCursor() {
		Notepad n = start();
		editor(n).setText("first\nlast");
		editor(n).setSelection(3);
		// Bottom puts the cursor at the text's length, 10 here, and top puts it at 0.
		menu(n, R.string.menu_goDown);
		assertEquals(10, editor(n).getSelectionStart());
		menu(n, R.string.menu_goUp);
		assertEquals(0, editor(n).getSelectionStart());
	}

	private static void tap(ListView list, int position) {
		// Gets the row view from the adapter and passes it with the click, so the listener gets a
		// view as it does on a real tap.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		idle();
	}

	@Test
	public void menuKeyOpensTheMenuDialogWhoseItemsRunTheMenuActions() {
		// menuOpt 2 makes the menu key show a MenuDialog.
		prefs().edit().putString("menuOpt", "2").commit();
		Notepad n = start();
		editor(n).setText("first\nlast");
		editor(n).setSelection(0);
		key(n, KeyEvent.KEYCODE_MENU);
		Dialog d = dialog();
		assertTrue(d instanceof MenuDialog);
		ListView top = d.findViewById(R.id.ListX);
		ListView sub = d.findViewById(R.id.ListX1);
		assertEquals(5, top.getAdapter().getCount());
		assertEquals(View.INVISIBLE, sub.getVisibility());
		// A scrolled list hands a parent's row (icon, name, arrow) back for a plain item.
		View parentRow = top.getAdapter().getView(0, null, top);
		// A parent row has three children (icon, name and arrow), and a plain item built from that
		// same row must come back with two.
		assertEquals(3, ((ViewGroup) parentRow).getChildCount());
		assertEquals(2, ((ViewGroup) top.getAdapter().getView(3, parentRow, top)).getChildCount());

		// Item 2 is a parent: tapping it shows its two-item sublist, whose item 1 moves the cursor
		// to the bottom and closes the dialog.
		tap(top, 2);
		assertEquals(View.VISIBLE, sub.getVisibility());
		assertEquals(2, sub.getAdapter().getCount());
		tap(sub, 1);
		assertEquals(10, editor(n).getSelectionStart());
		assertFalse(d.isShowing());

		key(n, KeyEvent.KEYCODE_MENU);
		// The menu key shows the same dialog instance again, not a new one.
		assertSame(d, dialog());
		// Item 3 starts the settings screen.
		tap(top, 3);
		assertEquals(PreferenceActivity.class.getName(),
				shadowOf(n).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backKeyFollowsItsSetting() {
		Notepad n = start();
		key(n, KeyEvent.KEYCODE_BACK);
		assertTrue(n.isFinishing());

		// keyBackk 2 moves the task to the back instead of finishing.
		prefs().edit().putString("keyBackk", "2").commit();
		n = start();
		key(n, KeyEvent.KEYCODE_BACK);
		assertTrue(shadowOf(n).isTaskMovedToBack());
		assertFalse(n.isFinishing());

		// keyBackk 3 asks the unsaved-changes question when the text has changed, and No then
		// finishes; with nothing changed, it finishes at once.
		prefs().edit().putString("keyBackk", "3").commit();
		n = start();
		editor(n).setText("changed");
		key(n, KeyEvent.KEYCODE_BACK);
		assertFalse(n.isFinishing());
		assertNotNull(dialog().findViewById(R.id.ButtonS01));
		click(dialog(), R.id.ButtonS02);
		assertTrue(n.isFinishing());

		n = start();
		key(n, KeyEvent.KEYCODE_BACK);
		assertTrue(n.isFinishing());
	}
}
