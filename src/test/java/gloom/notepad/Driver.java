/*
 * Helpers the tests use to act as a user of the notepad under Robolectric: read default
 * preferences, start the activity, pick menu items by title, click dialog buttons and round-trip
 * the file browser. Every action that can post work ends by idling the main looper, so dialogs,
 * toasts and results are in place before a test asserts. A browser exists only after the activity
 * under test has started it for a result. Browse takes that request, builds FileBrowser from the
 * same intent, and later hands its result code and intent back to the caller.
 */
package gloom.notepad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import gloom.FileBrowser.FileBrowser;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user does: menu items, dialog buttons, and FileBrowser's round trip. */
final class Driver {
	private Driver() {
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * setup runs create, start, resume and makes the activity visible, so it is ready for input
	 * when returned.
	 */
	static ActivityController<Notepad> start(Intent intent) {
		return Robolectric.buildActivity(Notepad.class, intent).setup();
	}

	static Notepad start() {
		return start(new Intent(Intent.ACTION_MAIN)).get();
	}

	static EditText editor(Activity notepad) {
		return notepad.findViewById(R.id.EditTextMain);
	}

	/** Selects the options-menu item with this title, as a tap on it does. */
	static void menu(Activity activity, int titleId) {
		// Fills a fresh menu through onCreateOptionsMenu on each call, matches items by title text
		// rather than id, and then calls the handler directly as a tap would.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(titleId))) {
				activity.onOptionsItemSelected(menu.getItem(i));
				idle();
				return;
			}
		}
		fail("no menu item " + activity.getString(titleId));
	}

	/** Opens the file through Open and the browser, as a user does. */
	static void open(Activity notepad, File file) {
		menu(notepad, R.string.menu_load);
		Browse b = new Browse(notepad);
		b.tap(file);
		b.back(notepad);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The FileBrowser that the activity started for a result, and that request. */
	static class Browse {
		final IntentForResult request;
		final FileBrowser browser;

		Browse(Activity caller) {
			// Takes the next pending start-for-result, so each Browse consumes one request, and
			// the test fails when nothing has been started since the last one was taken.
			request = shadowOf(caller).getNextStartedActivityForResult();
			if (request == null)
				fail("no browser was started");
			// The browser is a separate activity built from the request's intent, so it sees the
			// extras the editor put there.
			browser = Robolectric.buildActivity(FileBrowser.class, request.intent).setup().get();
		}

		ListView list() {
			return browser.findViewById(R.id.ListView01);
		}

		/**
		 * The adapter holds File objects, so entries are matched with File.equals; -1 means the
		 * file is not listed.
		 */
		int indexOf(File file) {
			ListView list = list();
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (list.getAdapter().getItem(i).equals(file))
					return i;
			return -1;
		}

		void tap(File file) {
			int i = indexOf(file);
			list().performItemClick(null, i, i);
			idle();
		}

		void save(String name) {
			((EditText) browser.findViewById(R.id.EditTextBrowse)).setText(name);
			browser.findViewById(R.id.Button01).performClick();
			idle();
		}

		/** Hands the browser's result back to the caller, as Android does when it finishes. */
		void back(Activity caller) {
			// Passes on whatever result the browser set, or none, so a browser left with back
			// reaches the editor the same way it would on a device.
			shadowOf(caller).receiveResult(request.intent, shadowOf(browser).getResultCode(),
					shadowOf(browser).getResultIntent());
			idle();
		}
	}
}
