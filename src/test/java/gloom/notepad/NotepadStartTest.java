/*
 * Finds the package's launcher activity through the package manager rather than a fixed class and
 * starts it under Robolectric. It then checks that a fresh editor is empty under the plain title,
 * and that changing the text puts an asterisk before the title.
 */
package gloom.notepad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotepadStartTest {

	@Test
	public void launcherIntentStartsAnEmptyEditorAndTypingMarksTheTitle() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("gloom.notepad");
		// The launch intent's component names the activity class, so the test follows whichever
		// activity the manifest marks as launcher.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity notepad = Robolectric.buildActivity(cls, launch).setup().get();

		EditText editor = notepad.findViewById(R.id.EditTextMain);
		assertEquals("Notepad", notepad.getTitle().toString());
		assertEquals("", editor.getText().toString());

		editor.setText("hello");
		assertEquals("*Notepad", notepad.getTitle().toString());
	}
}
