/*
 * Runs a point-of-sale survey as a swipeable pager of question cards. onCreate reads the Pos extra
 * and asks SurveyManager for the current survey of that POS behind a loading dialog. Only on
 * success does it build the adapter and the pager, so mSurveyController, mQuestionsPagerAdapter
 * and mViewPager are set from then on. Each card click passes the chosen option to the shared
 * SurveyController and moves the pager to its last page. Back asks for confirmation and, on yes,
 * cancels the survey answer on the server before closing.
 */
package br.com.zennelio.delegates.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import br.com.zennelio.delegates.adapter.AnswerCardPagerAdapter;
import br.com.zennelio.delegates.adapter.QuestionsPagerAdapter;
import br.com.zennelio.delegates.client.HeinClient;
import br.com.zennelio.delegates.client.callback.ClientCallback;
import br.com.zennelio.delegates.manager.ManagerCallBack;
import br.com.zennelio.delegates.manager.ManagerError;
import br.com.zennelio.delegates.manager.SurveyController;
import br.com.zennelio.delegates.manager.SurveyManager;
import br.com.zennelio.delegates.model.Pos;
import br.com.zennelio.delegates.model.User;
import br.com.zennelio.delegates.pojos.Question;
import br.com.zennelio.delegates.pojos.QuestionOption;
import br.com.zennelio.delegates.util.ErrorAlertUtils;
import br.com.zennelio.delegates.util.GUIUtils;
import br.fenronia.heineken.delegates.R;

/**
 * Activity da tela de avaliacao de POS (side ways)
 * */
public class PosQuestionsActivity extends BaseActivity implements AnswerCardPagerAdapter.OnCardItemClick {
	
	/**
	 * Survey state returned by SurveyManager; card clicks record answers in it, and its answer id
	 * is sent when the survey is cancelled.
	 */
	private SurveyController					mSurveyController;
	private ViewPager							mViewPager;
	private QuestionsPagerAdapter				mQuestionsPagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Chamada da no pai
		super.onCreate(savedInstanceState);
		// The result is set once here and never changed, so the caller gets RESULT_OK whenever
		// this screen closes, whether the survey was finished, cancelled or failed to load.
		setResult(RESULT_OK);
		// Preparar componentes
		setContentView(R.layout.pos_questions_layout);
		this.prepareSimpleActionBar(R.string.label_rate_upper_case);
		
		// Dados passados pela Intent
		final Pos pos = (Pos)getIntent().getSerializableExtra("extra_pos");
		
		// Buscar as perguntas a serem feitas nesta avaliacao
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.label_loading));
		SurveyManager.surveysCurrent(this, pos.getId(), new ManagerCallBack() {
			
			@Override
			public void onSuccess(Object managerResult, boolean isCachedResult) {
				// Preparar o ViewPager
				mSurveyController 			= (SurveyController)managerResult;
				mQuestionsPagerAdapter 		= new QuestionsPagerAdapter(PosQuestionsActivity.this, mSurveyController, pos, PosQuestionsActivity.this);
				mViewPager					= (ViewPager)findViewById(R.id.pos_main_rate_viewpager);
				mViewPager.setAdapter(mQuestionsPagerAdapter);
				progressDialog.dismiss();
			}
			
			@Override
			public void onError(ManagerError managerError) {
				// Mostrar o erro
				progressDialog.dismiss();
				// A load error leaves no survey to show, so closing the alert finishes the
				// activity.
				ErrorAlertUtils.showError(PosQuestionsActivity.this, managerError, new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Voltar
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCardClick(Question question, QuestionOption answer) {
		// Responder a questao e avancar o pager
		mSurveyController.answerQuestion(question, answer);
		mQuestionsPagerAdapter.notifyDataSetChanged();//avisar o pager para atualizar o numero de views
		// getCount() is one past the last index, and ViewPager clamps it to count - 1: with 3
		// pages after the refresh this goes to page 2, the last one.
		mViewPager.setCurrentItem(mQuestionsPagerAdapter.getCount(), true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results go to the fragment at the current pager position, so only the visible
		// question page receives them.
		Fragment currentFragment = mQuestionsPagerAdapter.getItem(mViewPager.getCurrentItem());
		if (currentFragment != null) {
			// Repassar para o Fragment (atualmente visivel)
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * super.onBackPressed is not called, so back never closes the screen directly; only a
	 * successful cancel does.
	 */
	@Override
	public void onBackPressed() {
		// Avisar sobre o cancelamento da avaliacao
		GUIUtils.showAlertDialog(PosQuestionsActivity.this, R.string.label_rate_abort_alert, R.string.label_rate_cancel_alert, R.string.label_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelar avaliacao
				final String authToken = User.getInstance().getAuthToken();
				// The screen finishes only after the server confirms the cancel; on error the
				// alert is shown and the survey stays open.
				HeinClient.surveysCancel(PosQuestionsActivity.this, authToken, mSurveyController.getSurveyAnswerId(), new ClientCallback() {
					
					@Override
					public void onSuccess() {
						finish();
					}
					
					@Override
					public void onError(ManagerError managerError) {
						ErrorAlertUtils.showError(PosQuestionsActivity.this, managerError); 
					}	
				});
				
			}
		}, R.string.label_no, new DialogInterface.OnClickListener() {
			
			// Answering no just dismisses the dialog and keeps the survey going.
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});

	}
}
