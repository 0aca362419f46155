/*
 * Plays the tournament and timed quiz activities through their screens under Robolectric, with the
 * main looper's clock driving all timing. Each test starts a mode with start, which answers the
 * difficulty dialog. It then presses answer buttons, found by their text, with tap and answer, and
 * uses idle to move the clock through the one-second pause and the round timer. Results are read
 * from the latest alert dialog: either the score message, compared against SCORE, or the same
 * difficulty dialog still being the latest, which shows that no new dialog appeared.
 */
package com.draberex.ladybug.quizft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuizActivitiesTest {

	/**
	 * Expected score message, holding the right answers, the total questions and the points
	 * printed with grouping separators; tests fill it with the numbers the activity should show.
	 */
	private static final String SCORE = "Acertou %d de %d\n Seu poder mágico é %,d unidades!";

	/**
	 * Creates, starts and resumes the activity and picks the difficulty item from the dialog it
	 * shows (0, 1 or 2; the tests use 1 for medium). It then runs the main looper's due tasks so
	 * the first question is on screen.
	 */
	private static Activity start(Class<? extends Activity> mode, int difficulty) {
		Activity activity = Robolectric.buildActivity(mode).setup().get();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(difficulty);
		idle(Duration.ZERO);
		return activity;
	}

	private static void idle(Duration duration) {
		// Advances the main looper's clock by duration and runs every task due by then; ZERO runs
		// only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	private static Button[] buttons(Activity activity) {
		// Button ids are looked up by name: torneioBtn1 to torneioBtn4 in the tournament, timeBtn1
		// to timeBtn4 otherwise.
		String prefix = activity instanceof QuizTorneioActivity ? "torneioBtn" : "timeBtn";
		Button[] buttons = new Button[4];
		for (int i = 0; i < 4; i++) {
			buttons[i] = activity.findViewById(activity.getResources().getIdentifier(prefix + (i + 1), "id", activity.getPackageName()));
		}
		return buttons;
	}

	private static Button button(Activity activity, boolean right) {
		for (Button button : buttons(activity)) {
			// The right answer's text starts with "Certa"; with right false, the first button
			// whose text does not start that way is returned.
			if (button.getText().toString().startsWith("Certa") == right) return button;
		}
		// Fails the test if no button of the asked kind is shown.
		throw new AssertionError("no such button");
	}

	/** A finger's down and up on the view, so that setClickable(false) counts. */
	private static void tap(View view) {
		// Both events share one timestamp; the idle afterwards runs the click that the up event
		// posts.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(Duration.ZERO);
	}

	private static void answer(Activity activity, boolean right) {
		tap(button(activity, right));
		// The extra second covers the pause after an answer, so the next question or the end of
		// the round has arrived by the time this returns.
		idle(Duration.ofSeconds(1));
	}

	/** The number "x.y" of the question shown, as "Pergunta x.y" names it. */
	private static String number(Activity activity) {
		// Each mode keeps its question text in its own view.
		int id = activity instanceof QuizTorneioActivity ? R.id.questionTextView : R.id.questionTimeTextView;
		return ((TextView) activity.findViewById(id)).getText().toString().replace("Pergunta ", "");
	}

	private static AlertDialog scoreDialog(String expected) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails unless the latest dialog's message matches exactly; the dialog is returned so
		// callers can press it or compare it later.
		assertEquals(expected, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static void ok(AlertDialog dialog, Activity activity) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		// Pressing OK on the score dialog must finish the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tournamentAtMediumScoresTheStreakUntilTheFirstMiss() {
		Activity activity = start(QuizTorneioActivity.class, 1);
		for (int i = 0; i < 3; i++) {
			// At medium, the part of each question number after the dot lies in 21 to 40; for
			// example "3.27" gives 27.
			int y = Integer.parseInt(number(activity).split("\\.")[1]);
			assertTrue("question " + y, y >= 21 && y <= 40);
			answer(activity, true);
		}
		// The first miss ends the tournament, and the score counts three right out of 100 for
		// 660,000 points.
		answer(activity, false);
		ok(scoreDialog(String.format(SCORE, 3, 100, 660 * 1000)), activity);
	}

	@Test
	public void timedRoundCountsDownRestartsTheStreakAfterAMissAndEndsAtTimeOut() {
		Activity activity = start(QuizTempoActivity.class, 0);
		answer(activity, true);
		answer(activity, false);
		answer(activity, true);
		answer(activity, true);
		// Four answers each advanced the clock by one second, so the progress bar, which counts
		// seconds left, reads 115 or 116.
		int secondsLeft = ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress();
		assertTrue("seconds left " + secondsLeft, secondsLeft == 115 || secondsLeft == 116);
		AlertDialog difficulty = ShadowAlertDialog.getLatestAlertDialog();
		// After 115 more seconds the round is still running and no score dialog has replaced the
		// difficulty one; two more seconds pass the time-out.
		idle(Duration.ofSeconds(115));
		assertSame(difficulty, ShadowAlertDialog.getLatestAlertDialog());
		idle(Duration.ofSeconds(2));
		// Three of four answered right; the miss restarts the streak, so the expected points add
		// up 100, 100 and 110 thousand for the right answers in order.
		ok(scoreDialog(String.format(SCORE, 3, 4, (100 + 100 + 110) * 1000)), activity);
	}

	/** Back, or the system destroying the screen, in the pause after a wrong answer. */
	@Test
	public void leavingEitherModeDropsTheAnswerInThePauseAndStopsTheTimer() {
		// Back and destroy are each tried in both modes, four runs in all.
		for (boolean back : new boolean[] {true, false}) {
			for (Class<? extends Activity> mode : new Class[] {QuizTorneioActivity.class, QuizTempoActivity.class}) {
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(mode).setup();
				Activity activity = controller.get();
				AlertDialog difficulty = ShadowAlertDialog.getLatestAlertDialog();
				shadowOf(difficulty).clickOnItem(0);
				String number = number(activity);
				// A wrong tap starts the pause, and leaving follows before the pause ends.
				tap(button(activity, false));
				if (back) {
					activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
					assertTrue(activity.isFinishing());
				} else {
					controller.pause().stop().destroy();
				}
				// 121 seconds outlast both the pause and the timed round, yet no new dialog may
				// appear and the question must not change.
				idle(Duration.ofSeconds(121));
				assertSame(difficulty, ShadowAlertDialog.getLatestAlertDialog());
				assertEquals(number, number(activity));
			}
		}
	}

	@Test
	public void tournamentAllRightAtEasyAddsTheQuarterBonus() {
		Activity activity = start(QuizTorneioActivity.class, 0);
		// All 100 answers are right at easy; the expected 74,375,000 points include the bonus
		// named in the test.
		for (int i = 0; i < 100; i++) answer(activity, true);
		scoreDialog(String.format(SCORE, 100, 100, 74375 * 1000));
	}

	@Test
	public void timedRoundWithOneMissGetsNoBonusAndItsLastDialogStopsTheTimer() {
		Activity activity = start(QuizTempoActivity.class, 0);
		answer(activity, false);
		// After one miss, 99 right answers reach the 100th question and end the round before time
		// runs out.
		for (int i = 0; i < 99; i++) answer(activity, true);
		AlertDialog score = scoreDialog(String.format(SCORE, 99, 100, 58410 * 1000));
		// Thirty more seconds must bring no time-out dialog over the score.
		idle(Duration.ofSeconds(30));
		assertSame(score, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void wrongButtonsShowTheThreeWrongAnswersAndASecondTapInThePauseIsIgnored() {
		Activity activity = start(QuizTorneioActivity.class, 2);
		String number = number(activity);
		Set<String> wrong = new HashSet<>();
		// The four texts are "Certa x.y" for the right button and "Errada x.y" followed by A, B or
		// C for the others.
		for (Button button : buttons(activity)) wrong.add(button.getText().toString());
		wrong.remove("Certa " + number);
		assertEquals(Set.of("Errada " + number + " A", "Errada " + number + " B", "Errada " + number + " C"), wrong);

		AlertDialog difficulty = ShadowAlertDialog.getLatestAlertDialog();
		Button right = button(activity, true);
		// A right tap disables the right button for the pause. The wrong tap during the pause must
		// change nothing, since a miss would end the tournament with a score dialog.
		tap(right);
		assertFalse(right.isEnabled());
		tap(button(activity, false));
		idle(Duration.ofSeconds(1));
		// After the pause the buttons are enabled again and a new question is shown.
		assertTrue(right.isEnabled());
		assertSame(difficulty, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(number.equals(number(activity)));
	}
}
