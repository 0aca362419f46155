package com.draberex.ladybug.quizft;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Tournament quiz. The player picks a difficulty, questions are drawn at random until the first
 * wrong answer or until every question is answered, and then the score dialog closes the activity.
 */
public class QuizTorneioActivity extends Activity {
	
	// listas de sagas, perguntas, respostas
	private List<String> sagaList;
	private List<String> questionsList;
	private List<String> vAnswersList;
	private List<String> faAnswersList;
	private List<String> fbAnswersList;
	private List<String> fcAnswersList;
	private List<Integer> pointsList;
	
    private int score; // score final do usuário
    private int dificulty; // dificuldade das perguntas
	private int consCorrectAnswers; // número de acertos consecutivos do usuário
	private int totalCorrectAnswers;
	private int numPerguntas;
	
	private String currentSaga; // saga atual
	private String currentQuestion; // pergunta atual
	private String correctAnswer; // resposta correta, solução da pergunta atual
	private String[] wrongAnswer = new String[3]; //  respostas erradas
	private int guessRows; // número de linhas que mostram botões, default: 4 linhas
	private Random random; // utilizado para randomizar respostas das perguntas
	private Handler handler; // utilizado para colocar o delay de 1 segundo na seleção das alternativas
	/**
	 * Only a correct answer removes the entry at this index. A wrong answer ends the game without
	 * touching the lists.
	 */
	private int index; // indice utilizado para remover as perguntas que ja foram feitas no modo torneio
	
    // textos mostrados na view
	private TextView sagaTextView;
    private TextView questionTextView;
    
    private StartAppAd startAppAd = new StartAppAd(this); // anuncio
    
	@Override
	public void onResume() {
	    super.onResume();
		startAppAd.onResume();
	}
    
	/** Chamado quando a activity é inicializada */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// mostra tela cheia
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// seta a view atual
		setContentView(R.layout.activity_quiz_torneio);
		
		// inicializa listas
		sagaList = new ArrayList<String>();
		questionsList = new ArrayList<String>();
		vAnswersList = new ArrayList<String>();
		faAnswersList = new ArrayList<String>();
		fbAnswersList = new ArrayList<String>();
		fcAnswersList = new ArrayList<String>();
		
		pointsList = new ArrayList<Integer>();
				
		guessRows = 4; //número de respostas
		random = new Random(); // incializa o número aleatória
		handler = new Handler(); // utilizado para o delay na seleção das alternativas
		
		// carrega as views de texto da tela
		sagaTextView = (TextView)findViewById(R.id.sagaTextViewTorneio);
		questionTextView = (TextView)findViewById(R.id.questionTextView);
		
		dificulty = 0; // dificuldade inicial, definida de fato pelo seletor de dificuldade
		
		// mostra o seletor de dificuldades no inicio do aplicativo sem a possibilidade de fechá-lo
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dificuldade);
		// The dialog cannot be dismissed, so resetQuiz always runs before any question is shown.
		builder.setCancelable(false);
		builder.setItems(R.array.listaDificuldade, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// com base na dificuldade escolhida, gerar a lista de perguntas 
	            switch (which)
	            {
	               case 0: // dificuldade fácil
	            	   dificulty = 0;
	                   resetQuiz();
	                   break;
	               case 1: // dificuldade média
	            	   // The difficulty is an offset into the question numbers per saga. For
	            	   // example, 20 selects questions 21 to 40.
	            	   dificulty = 20;
	                   resetQuiz();
	                   break;
	               case 2: // dificuldade difícil
	            	   dificulty = 40;
	                   resetQuiz();
	                   break;
	            }
			} // fim do onClick
		}); 
		
		AlertDialog resetDialog = builder.create();
		resetDialog.show();
	} // fim do método onCreate
	
	// configura o quiz
	private void resetQuiz()
	{
		int x, y, auxPt = 0; //inicializando
		
		// iniciar as listas
		sagaList.clear(); // sagas
		questionsList.clear(); // perguntas
		vAnswersList.clear(); // respostas certas
		faAnswersList.clear(); // respostas erradas
		fbAnswersList.clear(); // respostas erradas
		fcAnswersList.clear(); // respostas erradas
		
		// varre as sagas
		for(x = 1; x <= 5; x++) 
		{
			// varre as perguntas
			for(y = 1 + dificulty; y <= 20 + dificulty; ++y)
			{
				// carrega as strings com base no identificador de cada string
				int auxS = getResources().getIdentifier("quiz_saga_"+x, "string", getPackageName());
				int auxQ = getResources().getIdentifier("quiz_"+(x)+"_"+y, "string", getPackageName());
				int auxV = getResources().getIdentifier("V_"+(x)+"_"+y, "string", getPackageName());
				int auxFa = getResources().getIdentifier("Fa_"+(x)+"_"+y, "string", getPackageName());
				int auxFb = getResources().getIdentifier("Fb_"+(x)+"_"+y, "string", getPackageName());
				int auxFc = getResources().getIdentifier("Fc_"+(x)+"_"+y, "string", getPackageName());
				
				// The points follow the band the offset selects: questions 1 to 20 give 100, 21 to
				// 40 give 200, and 41 to 60 give 300.
				if (y <= 20) auxPt = 100;
				else if (y <= 40) auxPt = 200;
				else if (y <= 60) auxPt = 300;
				
				// adiciona a saga, a pergunta e as respostas em sua respectiva lista
				sagaList.add(getString(auxS));
				questionsList.add(getString(auxQ));
				vAnswersList.add(getString(auxV));
				faAnswersList.add(getString(auxFa));
				fbAnswersList.add(getString(auxFb));
				fcAnswersList.add(getString(auxFc));
				pointsList.add(auxPt);
			}
		}
		score = 0; // zera o score
		consCorrectAnswers = 0; // zera os acertos consecutivos
		// This is the total shown in the final dialog. It is taken before any removal, so it stays
		// 100 while the lists shrink.
		numPerguntas = questionsList.size(); // pega o tamanho total da lista
		totalCorrectAnswers = 0; // zera os acertos totais
		loadNextQuestion(); // carrega a nova pergunta
	}
	
    private void loadNextQuestion() {
    	
    	// sorteia a próxima pergunta que ainda não foi mostrada
    	int numberOfQuestions = questionsList.size();
    	// nextInt needs a bound above zero. correctGuess only calls this while the lists are
    	// non-empty.
    	int randomIndex = random.nextInt(numberOfQuestions);
    	String nextSaga = sagaList.get(randomIndex); 
    	String nextQuestion = questionsList.get(randomIndex);
    	String nextAnswerV = vAnswersList.get(randomIndex);
    	String nextAnswerFa = faAnswersList.get(randomIndex);
    	String nextAnswerFb = fbAnswersList.get(randomIndex);
    	String nextAnswerFc = fcAnswersList.get(randomIndex);
    	
    	index = randomIndex; // salva o indíce para remover caso acerte esta questão
    	
    	// atualiza as respectivas strings com as novas informações da activity
    	currentSaga = nextSaga;
    	currentQuestion = nextQuestion;
    	correctAnswer = nextAnswerV;
    	wrongAnswer[0] = nextAnswerFa;
    	wrongAnswer[1] = nextAnswerFb;
    	wrongAnswer[2] = nextAnswerFc;
    	
    	// coloca a saga e a pergunta na textView
    	sagaTextView.setText(currentSaga);
    	questionTextView.setText(currentQuestion);
    	
    	// configura o correctAnswer em um botão aleatório das 4 opções
    	int row = random.nextInt(guessRows);
    	
    	Button auxButton = (Button)findViewById(getResources().getIdentifier("torneioBtn"+(row + 1), "id", getPackageName()));
    	
    	auxButton.setText(correctAnswer);
    	auxButton.setBackgroundResource(R.drawable.quiz_button_v);
    	// Every button gets its listener again on each question, because a button that was wrong
    	// last time may be the correct one now.
    	auxButton.setOnClickListener(correctButtonListener);
    	
    	int wrongIndex, fa, fb, fc, y;
    	// fa, fb and fc record which wrongAnswer index (0 to 2) each of the three slots has taken,
    	// with -1 meaning the slot is still free. This keeps the three wrong buttons showing three
    	// different answers.
    	fa = fb = fc = -1;
    	y = 0;
    	
    	// randomiza as respostas erradas
    	for(int x = 0; x < guessRows; x++)
    	{
    		// cada resposta errada cai em um botão de 0 a 3,
    		// conforme cada resposta errada é classificada troca de botão 
    		if (x != row)
    		{ 
    			// aloca o ponteiro auxButton para o próximo Button para onde o wrongAnswer irá
    			auxButton = (Button)findViewById(getResources().getIdentifier("torneioBtn"+(x + 1), "id", getPackageName()));
    			
    			// sorteia uma resposta errada ainda não usada; ao achá-la incrementa y
    			while(y < 1)
    			{
    				// Draws indices again until one is not yet taken. Exactly three buttons are
    				// skipped past row, one for each free slot, so each while loop ends.
    				wrongIndex = random.nextInt(wrongAnswer.length);
    				if (fa < 0 && fb != wrongIndex && fc != wrongIndex) 
    				{
    					auxButton.setText(wrongAnswer[wrongIndex]);
    					fa = wrongIndex;
    					++y;
    				}    			
	    			
	    			else if (fb < 0 && fa != wrongIndex && fc != wrongIndex)
	    			{
	    				auxButton.setText(wrongAnswer[wrongIndex]);
	    				fb = wrongIndex;
	    				++y;
	    			}
	    			
	    			else if (fc < 0 && fa != wrongIndex && fb != wrongIndex)
	    			{
	    				auxButton.setText(wrongAnswer[wrongIndex]);
	    				fc = wrongIndex;
	    				++y;
	    			}
	    		}
	    		
    			// reinicia y para o próximo botão
    			y = 0;
    			
    			auxButton.setBackgroundResource(R.drawable.quiz_button_f);
    			auxButton.setOnClickListener(wrongButtonListener);
    		}		
    	}
    }
    
    /**
     * The correct answer is only scored after the 1 second delay, so the press can be seen before
     * the next question replaces the texts.
     */
    private View.OnClickListener correctButtonListener = new View.OnClickListener() {
    	@Override
    	public void onClick(final View v) {   		
    		
    		// desabilita os botões momentaneamente para não poder selecionar outro até passado 1 segundo
    		Button button1 = (Button)findViewById(R.id.torneioBtn1);
			// setClickable(false) on all four buttons blocks a second answer during the delay.
			// setEnabled(false) on the pressed button shows which one was chosen.
			button1.setClickable(false);
			Button button2 = (Button)findViewById(R.id.torneioBtn2);
			button2.setClickable(false);
			Button button3 = (Button)findViewById(R.id.torneioBtn3);
			button3.setClickable(false);
			Button button4 = (Button)findViewById(R.id.torneioBtn4);
			button4.setClickable(false);
			
    		v.setEnabled(false);
    		
    		// Both the re-enabling and the scoring run on the main thread through this handler
    		// after 1000 ms.
    		handler.postDelayed(
    				new Runnable() {
    					@Override
    					public void run() { 
    						// depois de um segundo, habilitar novamente os botões
    						Button button1 = (Button)findViewById(R.id.torneioBtn1);
    						button1.setClickable(true);
    						Button button2 = (Button)findViewById(R.id.torneioBtn2);
    						button2.setClickable(true);
    						Button button3 = (Button)findViewById(R.id.torneioBtn3);
    						button3.setClickable(true);
    						Button button4 = (Button)findViewById(R.id.torneioBtn4);
    						button4.setClickable(true);
    						
    						v.setEnabled(true);
    						correctGuess(); 
    					} // final método run()
    				}, // final objeto Runnable
    				1000);
    		
    	}
    };
    
    // chamado quando o usuário errar a resposta
    private View.OnClickListener wrongButtonListener = new View.OnClickListener() {
    	@Override
    	public void onClick(final View v) {   		
    		
    		// desabilita os botões momentaneamente para não poder selecionar outro até passado 1 segundo
    		Button button1 = (Button)findViewById(R.id.torneioBtn1);
			button1.setClickable(false);
			Button button2 = (Button)findViewById(R.id.torneioBtn2);
			button2.setClickable(false);
			Button button3 = (Button)findViewById(R.id.torneioBtn3);
			button3.setClickable(false);
			Button button4 = (Button)findViewById(R.id.torneioBtn4);
			button4.setClickable(false);
			
    		v.setEnabled(false);
    		
    		// A wrong answer ends the tournament. showScore runs after the same 1 second pause.
    		handler.postDelayed(
    				new Runnable() {
    					@Override
    					public void run() { 
    						// depois de um segundo, habilitar novamente os botões
    						Button button1 = (Button)findViewById(R.id.torneioBtn1);
    						button1.setClickable(true);
    						Button button2 = (Button)findViewById(R.id.torneioBtn2);
    						button2.setClickable(true);
    						Button button3 = (Button)findViewById(R.id.torneioBtn3);
    						button3.setClickable(true);
    						Button button4 = (Button)findViewById(R.id.torneioBtn4);
    						button4.setClickable(true);
    						v.setEnabled(true);
    						showScore(); // chama o próximo método showScore()
    					} // final método run()
    				}, // final objeto Runnable
    				1000);
    		
    	}
    };
    
    private void correctGuess() {
    	
    	int scoreAux = pointsList.get(index); // pega a pontuacao total de determinada questão
    	// Each consecutive correct answer adds a tenth of the question's points. For example, 200
    	// points with 3 earlier consecutive hits gives 200/10*3 + 200 = 260. The division is
    	// integer division and happens before the multiplication.
    	score += (scoreAux/10*consCorrectAnswers) + scoreAux; // incrementa o score com base na pontuacao da questão e do numero de acertos consecutivos
    	++consCorrectAnswers; // incrementa o acertos consecutivos
    	++totalCorrectAnswers; // aumenta acertos totais
    	
    	// remover a rodada jogada
    	sagaList.remove(index);
    	questionsList.remove(index);
    	vAnswersList.remove(index);
    	faAnswersList.remove(index);
    	fbAnswersList.remove(index);
    	fcAnswersList.remove(index);
    	pointsList.remove(index);
    	
    	// verifica se a lista ainda tem perguntas, abre mais uma caso tenha
	    if (questionsList.size() > 0)loadNextQuestion(); 
	    else
	     {
	    	 // calcula o bônus para caso queira zerar o torneio
	    	 score += score/4; 
	    	 showScore(); // acabou a lista, mostra o score
	     }
    	
    }
	
    private void showScore() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pontuacao);
		// mostra a pontuacao
		builder.setMessage(String.format("Acertou %d de %d\n Seu poder mágico é %,d unidades!", totalCorrectAnswers, numPerguntas, score*1000));
		// torna o diálogo inflexível o usuário não pode sair, nem pegando o celular e tentando clicar fora
		builder.setCancelable(false);
		// definição do botão Ok
		builder.setPositiveButton("Ok",
		new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Closing the dialog is the only way forward, since it cannot be cancelled, and it
			// ends the activity through terminar.
			terminar();
		} // final do método onClick() de positiveButton
		} // final da classe anônima
		); // do chamada para setPositiveButton
		
		AlertDialog scoreDialog = builder.create();
		scoreDialog.show();
	}

	@Override
	public void onBackPressed() {
		// Back does not return to a previous screen. It shows the ad and finishes, just like the
		// end of the game.
		terminar();
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    startAppAd.onPause();
	}
	
	public void terminar() {
		// A pending answer is dropped. The ad is shown, then another is loaded, and only then is
		// the activity finished.
		handler.removeCallbacksAndMessages(null);
		startAppAd.showAd();
		startAppAd.loadAd();
		finish(); // finaliza a activity
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
}
