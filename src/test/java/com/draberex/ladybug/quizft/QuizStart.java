/*
 * Builds each activity that the package manager resolves for a launcher intent in this package and
 * gives it the chosen difficulty. It then writes the activity's label and on-screen texts to
 * standard output for a quick look at what each screen first shows.
 */
package com.draberex.ladybug.quizft;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, not a test: as a phone's launcher does, starts each MAIN/LAUNCHER activity, picks the
 * difficulty given by -Ddifficulty (0, 1 or 2) and prints what the screen shows.
 * Run: mvn -q test -Dtest=QuizStart -Ddifficulty=1
 */
@RunWith(RobolectricTestRunner.class)
public class QuizStart {

	@Test
	public void start() throws Exception {
		// Integer.getInteger falls back to 0 when the property is unset or not a number.
		int difficulty = Integer.getInteger("difficulty", 0);
		// setPackage limits the query to this app's own activities.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
			// A copy of the launcher intent that names the resolved class, passed to the activity
			// as a launcher would pass it.
			Intent intent = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
			Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(difficulty);
			// Runs all pending main-looper tasks so the first question and its answers are filled
			// in.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println(info.loadLabel(activity.getPackageManager()));
			String prefix = activity instanceof QuizTorneioActivity ? "torneioBtn" : "timeBtn";
			// Ids from both modes are tried; a name that this activity's layout lacks finds no
			// view and is skipped.
			for (String name : new String[] {"sagaTextViewTorneio", "questionTextView", "sagaTextViewTempo", "questionTimeTextView",
					prefix + 1, prefix + 2, prefix + 3, prefix + 4}) {
				TextView view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
				if (view != null) System.out.println("  " + view.getText());
			}
		}
	}
}
