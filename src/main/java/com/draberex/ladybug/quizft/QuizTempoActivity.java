/*
 * Runs a timed quiz. The difficulty dialog picks a band of 20 question numbers, and resetQuiz
 * loads that band for five sagas from string resources into parallel lists and starts a two-minute
 * countdown. loadNextQuestion draws a random remaining row and puts its right answer on one of
 * four buttons. Each click locks the buttons for a second, then correctGuess or wrongGuess removes
 * that row and loads another, until the lists empty or the timer ends in showScore. The index
 * field ties one shared row across all lists, so they must stay aligned.
 */
package com.draberex.ladybug.quizft;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QuizTempoActivity extends Activity {

	/**
	 * Holds the current question's three wrong answers; loadNextQuestion spreads them over the
	 * three buttons not holding the right answer.
	 */
	private String [] wrongAnswer = new String [3];
	private String currentSaga, currentQuestion, correctAnswer;

	/**
	 * Parallel lists: position i in each belongs to the same question, so adds and removes must
	 * touch every list at the same position.
	 */
	private List<String> sagaList;
	private List<String> questionsList;
	private List<String> vAnswersList;
	private List<String> faAnswersList;
	private List<String> fbAnswersList;
	private List<String> fcAnswersList;
	private List<Integer> pointsList;
	/**
	 * index is the row on screen, consCorrectAnswers the current streak, numPerguntas the question
	 * count at start, and dificulty the offset (0, 20 or 40) added to question numbers.
	 */
	private int guessRows, index, score, consCorrectAnswers, dificulty, numPerguntas, totalCorrectAnswers;

	private Random random;
	private Handler handler;

	private TextView questionTextView;
	private TextView sagaTextView;
	
	private CountDownTimer countdown;
	private StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * Forwards the activity lifecycle to the ad object, as onPause does.
	 */
	@Override
	public void onResume() {
		super.onResume();
		startAppAd.onResume();
	}
@SuppressLint("NewApi")
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.activity_quiz_tempo);

		sagaList = new ArrayList<String>();
		questionsList = new ArrayList<String>();
		vAnswersList = new ArrayList<String>();
		faAnswersList = new ArrayList<String>();
		fbAnswersList = new ArrayList<String>();
		fcAnswersList = new ArrayList<String>();
		pointsList = new ArrayList<Integer>();

		guessRows = 4;
		random = new Random();
		handler = new Handler();

		sagaTextView = (TextView) findViewById(R.id.sagaTextViewTempo);
		questionTextView = (TextView) findViewById(R.id.questionTimeTextView);

		dificulty = 0;
		// The quiz starts only from this dialog; it cannot be cancelled, so resetQuiz runs once a
		// band is chosen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dificuldade);
		builder.setCancelable(false);
		builder.setItems(R.array.listaDificuldade, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							dificulty = 0;
							resetQuiz();
							break;

						case 1:
							dificulty = 20;
							resetQuiz();
							break;

						case 2:
							dificulty = 40;
							resetQuiz();
							break;
						}
					}
				}
				);
		AlertDialog resetDialog = builder.create();
		resetDialog.show();
	}

	private void counter()
	{
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// Two minutes with one-second ticks; the bar shows whole seconds left (45500 ms shows 45),
		// and the end opens the score dialog even mid-question.
		countdown = new CountDownTimer(120000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				int bar = (int) (millisUntilFinished / 1000);
				progressBar.setProgress(bar);	
			}

			@Override
			public void onFinish() {
				showScore();
			}
		}.start();
	}

	private void resetQuiz() {

		sagaList.clear();
		questionsList.clear();
		vAnswersList.clear();
		faAnswersList.clear();
		fbAnswersList.clear();
		fcAnswersList.clear();

		counter();

		int auxS, auxQ, auxV, auxFa, auxFb, auxFc, auxPt = 0;
		// x is the saga 1 to 5 and y the question number in the band; difficulty 20 reads
		// quiz_x_21 up to quiz_x_40, 100 questions in all, so each such name must exist as a
		// string resource.
		for (int x = 1; x <= 5; x++) {
			for (int y = this.dificulty + 1; y <= this.dificulty + 20; y++){ 
				auxS = getResources().getIdentifier("quiz_saga_" + x, "string", this.getPackageName());
				auxQ = getResources().getIdentifier("quiz_" + x +"_" + y, "string", this.getPackageName());
				auxV = getResources().getIdentifier("V_" + x + "_" + y, "string", this.getPackageName());
				auxFa = getResources().getIdentifier("Fa_" + x + "_" + y, "string", this.getPackageName());
				auxFb = getResources().getIdentifier("Fb_" + x + "_" + y, "string", this.getPackageName());
				auxFc = getResources().getIdentifier("Fc_" + x + "_" + y, "string", this.getPackageName());

				// Points follow the band: numbers 1–20 give 100, 21–40 give 200, 41–60 give 300.
				if (y <= 20) {
					auxPt = 100;
				} else if (y <= 40) {
					auxPt = 200;
				} else if (y <= 60) {
					auxPt = 300;
				}

				sagaList.add(getString(auxS));
				questionsList.add(getString(auxQ));
				vAnswersList.add(getString(auxV));
				faAnswersList.add(getString(auxFa));
				fbAnswersList.add(getString(auxFb));
				fcAnswersList.add(getString(auxFc));
				pointsList.add(auxPt);
			}
		}

		score = 0;
		consCorrectAnswers = 0;
		// Fixed at the start (100) so showScore and the perfect-run check can compare against it
		// after rows are removed.
		numPerguntas = questionsList.size();
		totalCorrectAnswers = 0;

		loadNextQuestion();
	}

	private void loadNextQuestion() {

		int numberOfQuestions = questionsList.size();
		// nextInt needs a positive bound; every caller runs this only while the list holds rows.
		int randomIndex = random.nextInt(numberOfQuestions);
		String nextSaga = sagaList.get(randomIndex);
		String nextQuestion = questionsList.get(randomIndex);
		String nextAnswerV = vAnswersList.get(randomIndex);
		String nextAnswerFa = faAnswersList.get(randomIndex);
		String nextAnswerFb = fbAnswersList.get(randomIndex);
		String nextAnswerFc = fcAnswersList.get(randomIndex);

		// Kept so the click handlers and scoring remove this same row.
		index = randomIndex;
		currentSaga = nextSaga;
		currentQuestion = nextQuestion;
		correctAnswer = nextAnswerV;

		wrongAnswer[0] = nextAnswerFa;
		wrongAnswer[1] = nextAnswerFb;
		wrongAnswer[2] = nextAnswerFc;

		sagaTextView.setText(currentSaga);
		questionTextView.setText(currentQuestion);

		// Picks which of timeBtn1 to timeBtn4 gets the correct answer.
		int row = random.nextInt(guessRows);
		
		Button auxButton;
		int resId;
		
		resId = getResources().getIdentifier("timeBtn" + (row + 1) , "id", this.getPackageName());
		auxButton = (Button) findViewById(resId);
		auxButton.setText(correctAnswer);		
		auxButton.setBackgroundResource(R.drawable.quiz_button_v);
		auxButton.setOnClickListener(correctButtonListener);
		
		// fa, fb and fc record which wrong-answer slot has been placed, -1 meaning unused; each
		// button retries random slots until one is free and not taken, so the three buttons get
		// three different wrong answers.
		int fa = -1, fb = -1,  fc = -1, wrongIndex, y = 0;
		Button newAuxButton;
		
		for (int x = 0; x < guessRows; x++){
			if (x != row) {
				resId = getResources().getIdentifier("timeBtn" + (x + 1) , "id", this.getPackageName());
				newAuxButton = (Button) findViewById(resId);
				// Sorteia uma resposta errada ainda nao usada para este botao
				while (y < 1) {
					wrongIndex = random.nextInt(wrongAnswer.length);
					if (fa < 0 && fb != wrongIndex && fc != wrongIndex) {
						newAuxButton.setText(wrongAnswer[wrongIndex]);
						fa = wrongIndex;
						y++;
					} else if (fb< 0 && fa != wrongIndex && fc != wrongIndex) {
						newAuxButton.setText(wrongAnswer[wrongIndex]);
						fb = wrongIndex;
						y++;
					} else if (fc< 0 && fa != wrongIndex && fb != wrongIndex) {
						newAuxButton.setText(wrongAnswer[wrongIndex]);	
						fc = wrongIndex;
						y++;
					} 
				}
				// Reset so the next button's retry loop runs.
				y = 0;
				newAuxButton.setBackgroundResource(R.drawable.quiz_button_f);
				newAuxButton.setOnClickListener(wrongButtonListener);
			}
		}
	}	

	/**
	 * Makes all four buttons unclickable and disables the tapped one for a second so a quick
	 * second tap cannot score twice; the delayed runnable restores them and then scores.
	 */
	private View.OnClickListener correctButtonListener = new View.OnClickListener() {
		public void onClick(final View v) {
			Button btn1 = (Button) findViewById(R.id.timeBtn1);
			btn1.setClickable(false);	
			
			Button btn2 = (Button) findViewById(R.id.timeBtn2);
			btn2.setClickable(false);
			
			Button btn3 = (Button) findViewById(R.id.timeBtn3);
			btn3.setClickable(false);
			
			Button btn4 = (Button) findViewById(R.id.timeBtn4);
			btn4.setClickable(false);
			
			v.setEnabled(false);
			
			// Posted through handler so terminar and onDestroy can drop it with
			// removeCallbacksAndMessages.
			handler.postDelayed(
					new Runnable() {
						public void run() {			
							Button btn1 = (Button) findViewById(R.id.timeBtn1);
							btn1.setClickable(true);	
							
							Button btn2 = (Button) findViewById(R.id.timeBtn2);
							btn2.setClickable(true);
							
							Button btn3 = (Button) findViewById(R.id.timeBtn3);
							btn3.setClickable(true);
							
							Button btn4 = (Button) findViewById(R.id.timeBtn4);
							btn4.setClickable(true);
							
							v.setEnabled(true);
							
							correctGuess();
						}
					}, 1000); 
		}
	};

	/**
	 * Same one-second lock as the correct handler, ending in wrongGuess.
	 */
	private View.OnClickListener wrongButtonListener = new View.OnClickListener() {
		public void onClick(final View v) {
			Button btn1 = (Button) findViewById(R.id.timeBtn1);
			btn1.setClickable(false);	
			
			Button btn2 = (Button) findViewById(R.id.timeBtn2);
			btn2.setClickable(false);
			
			Button btn3 = (Button) findViewById(R.id.timeBtn3);
			btn3.setClickable(false);
			
			Button btn4 = (Button) findViewById(R.id.timeBtn4);
			btn4.setClickable(false);
			
			v.setEnabled(false);
			
			handler.postDelayed(
					new Runnable() {
						public void run() {			
							Button btn1 = (Button) findViewById(R.id.timeBtn1);
							btn1.setClickable(true);	
							
							Button btn2 = (Button) findViewById(R.id.timeBtn2);
							btn2.setClickable(true);
							
							Button btn3 = (Button) findViewById(R.id.timeBtn3);
							btn3.setClickable(true);
							
							Button btn4 = (Button) findViewById(R.id.timeBtn4);
							btn4.setClickable(true);
							
							v.setEnabled(true);
							
							wrongGuess();
						}
					}, 1000); 
		}
	};

	private void correctGuess() {
		int scoreAux = pointsList.get(index);
		// Streak bonus: a tenth of the question's points per earlier consecutive hit, with integer
		// division; a 200-point question on a streak of 3 adds 200/10*3+200 = 260.
		score += scoreAux / 10 * consCorrectAnswers + scoreAux;
		consCorrectAnswers++;
		totalCorrectAnswers++;

		// Removing the answered row from every list keeps them aligned and means no question is
		// asked twice.
		sagaList.remove(index);
		questionsList.remove(index);
		vAnswersList.remove(index);
		faAnswersList.remove(index);
		fbAnswersList.remove(index);
		fcAnswersList.remove(index);
		pointsList.remove(index);

		if (questionsList.size() > 0){
			loadNextQuestion();
		} else {
			// The streak equals the start count only if every question was answered right; that
			// run gains a quarter more, so 20000 becomes 25000.
			if (consCorrectAnswers == numPerguntas) {
				score += score / 4;
			}
			showScore();
		}
	}

	private void wrongGuess() {
		// A wrong answer scores nothing and breaks the streak.
		consCorrectAnswers = 0;

		sagaList.remove(index);
		questionsList.remove(index);
		vAnswersList.remove(index);
		faAnswersList.remove(index);
		fbAnswersList.remove(index);
		fcAnswersList.remove(index);
		pointsList.remove(index);

		if (questionsList.size() > 0) {
			loadNextQuestion();
		} else {
			showScore();
		}
	}

	private void showScore() {
		// Reached both from the timer's end and from emptying the lists, so the timer is stopped
		// here in the second case.
		if (countdown != null) {
			countdown.cancel();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pontuacao);
		// Answered count is the start count minus rows left; the shown score is scaled by 1000 and
		// printed with grouping separators.
		builder.setMessage(String.format("Acertou %d de %d\n Seu poder mágico é %,d unidades!",
				totalCorrectAnswers, (numPerguntas - questionsList.size()) , score * 1000));
		builder.setCancelable(false);

		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, 
					int which) {
				terminar();
			}
		}
				);
		AlertDialog scoreDialog = builder.create();
		scoreDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves at once through terminar, without showing a score.
		terminar();
	}

	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();
	}

	/**
	 * Cancels the timer and drops a pending answer, so neither can open a dialog after the activity
	 * has finished.
	 */
	public void terminar() {
		if (countdown != null) {
			countdown.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		// Shows the ad and requests the next one before the activity closes.
		startAppAd.showAd();
		startAppAd.loadAd();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Repeats the cleanup for exits that do not pass through terminar.
		if (countdown != null) {
			countdown.cancel();
		}
		handler.removeCallbacksAndMessages(null);
	}

}
