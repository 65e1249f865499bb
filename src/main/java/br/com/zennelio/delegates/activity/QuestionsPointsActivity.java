/*
 * Shows the points earned after answering questions and suggests a reward the user can afford. It
 * reads a QuestionPoints extra, fills the acquired and total point texts, and opens BadgesActivity
 * on top when badges were won. It then loads rewards behind a loading dialog. The first reward
 * whose price fits the total points is shown with its image, name and price, and its id is kept in
 * mRewardId for the redeem button. Back is ignored, so the OK button is the way out.
 */
package br.com.zennelio.delegates.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zennelio.delegates.dao.RewardImageDao;
import br.com.zennelio.delegates.manager.ManagerCallBack;
import br.com.zennelio.delegates.manager.ManagerError;
import br.com.zennelio.delegates.manager.RewardManager;
import br.com.zennelio.delegates.model.QuestionPoints;
import br.com.zennelio.delegates.model.Reward;
import br.com.zennelio.delegates.model.RewardImage;
import br.com.zennelio.delegates.util.ErrorAlertUtils;
import br.fenronia.heineken.delegates.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class QuestionsPointsActivity extends BaseActivity {
	
	private TextView mTextPointsAcq;
	private TextView mTextAllPoints;
	private Button mBtnOk;
	
	private ImageView mImageReward;
	private TextView mTextRewardName;
	private TextView mTextRewardStock;
	private Button mBtnRedeemReward;
	/**
	 * Id of the reward shown; it stays 0 until a reward is selected, and the redeem button sends
	 * it as is.
	 */
	private int mRewardId;
	
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Chamada no pai
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Preparar os componentes
		setContentView(R.layout.questions_get_points);
		
		//get the points data from last activity
		final QuestionPoints questionPoints = (QuestionPoints)getIntent().getSerializableExtra(QuestionPoints.EXTRA);
		
		mTextPointsAcq = (TextView)findViewById(R.id.question_point_text_points_acquired);
		// Concatenating with an empty string turns the int points into text.
		mTextPointsAcq.setText("" + questionPoints.getAcquiredPoints());
		
		mTextAllPoints = (TextView)findViewById(R.id.question_point_text_user_points);
		mTextAllPoints.setText("" + questionPoints.getTotalPoints());
		
		mBtnOk = (Button)findViewById(R.id.question_point_btn_ok);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		


		mImageReward = (ImageView)findViewById(R.id.question_point_image_reward);
		mTextRewardName = (TextView)findViewById(R.id.question_point_text_reward_name);
		mTextRewardStock = (TextView)findViewById(R.id.question_point_text_reward_stock);
		mBtnRedeemReward = (Button)findViewById(R.id.question_point_btn_reward_redeem);
		mBtnRedeemReward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the redeem confirmation for the reward shown, as the rewards grid does.
				startActivity(new Intent(QuestionsPointsActivity.this, ConfirmRedeemRewardsActivity.class)
						.putExtra(ConfirmRedeemRewardsActivity.IE_REWARD_ID, mRewardId));
			}
		});
		
		//verifica se o usuario ganhou uma badge e muda pra tela de badges
		if(questionPoints.getBadges() != null && questionPoints.getBadges().size() >0)
		{
			// Badges won are passed on in the same QuestionPoints extra; this screen keeps loading
			// rewards beneath the badges screen.
			Intent badgeIntent = new Intent(this, BadgesActivity.class);
			badgeIntent.putExtra(QuestionPoints.EXTRA, questionPoints);
			startActivity(badgeIntent);
		}
		
		mProgressDialog = ProgressDialog.show(QuestionsPointsActivity.this, "", getString(R.string.label_loading));
		
		RewardManager.getRewards(this, new ManagerCallBack() {
			
			@Override
			public void onSuccess(Object managerResult, final boolean isCached) {
				// Preparar a tela com as novas informacoes
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				
				@SuppressWarnings("unchecked")
				List<Reward> rewards = (List<Reward>)managerResult;

				// Se a lista nao tiver ninguem, nao ha nada a mostrar...
				if (rewards != null && rewards.size() > 0) {
					boolean firstTime = true;
					Reward rewardFirst = null, rewardChoosed = null;
					RewardImage image = null;
					boolean canSelect = false;
					
					// Example: total 120 points and rewards priced 200, 150, 100: the first two
					// fail the test, rewardFirst becomes the 200 one, and the loop stops at 100
					// with canSelect true.
					for(Reward r : rewards){
						if(r.getPoints() <= questionPoints.getTotalPoints()){
							rewardChoosed = r;
							canSelect = true;
							break;
						}
						
						// rewardFirst holds the first reward found too expensive; it is taken only
						// when nothing fits.
						if(firstTime){
							firstTime = false;
							rewardFirst = r;
							// The first image stored for that reward, or null when it has none.
							image = RewardImageDao.getInstance().getFirstByRewardId(rewardFirst.getId());
						}
					}
					
					// With no affordable reward, canSelect stays false and the reward section is
					// not made visible below.
					if(!canSelect){
						rewardChoosed = rewardFirst;
					}else{
						image = RewardImageDao.getInstance().getFirstByRewardId(rewardChoosed.getId());
					}
					
					if(canSelect){
						// A null URL makes Picasso show the placeholder, the same drawable used on
						// error.
						Picasso.with(QuestionsPointsActivity.this).load(image == null ? null : image.getImageUrl(RewardImage.Size.SMALL)).placeholder(R.drawable.placeholder_premios_pequeno).error(R.drawable.placeholder_premios_pequeno).into(mImageReward);
						mTextRewardName.setText(rewardChoosed.getName());
						mRewardId = rewardChoosed.getId();
						// The button shows the price, e.g. 100pts.
						mBtnRedeemReward.setText(rewardChoosed.getPoints() + "pts");
						
						findViewById(R.id.question_point_layout_reward).setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void onError(ManagerError managerError) {
				// Mostrar o erro para o usuario
				ErrorAlertUtils.showError(QuestionsPointsActivity.this, managerError);
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Closes any loading dialog still showing when the screen resumes, including on return
		// from the badges screen.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Back does nothing; only the OK button finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		// Esperar o usuario pressionar o unico botao disponivel
	}
}
