/*
 * Confirmation screen for redeeming one reward, chosen by an id in the launching intent. The id
 * loads the reward and its first image from the local DAOs. The screen then shows the image, the
 * reward name and the user's points left after the reward's cost. The redeem button opens a dialog
 * whose OK button opens URL_REDEEM in a browser. Nothing here deducts points or stores the
 * redemption.
 */
package br.com.zennelio.delegates.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zennelio.delegates.dao.RewardDao;
import br.com.zennelio.delegates.dao.RewardImageDao;
import br.com.zennelio.delegates.model.Reward;
import br.com.zennelio.delegates.model.RewardImage;
import br.com.zennelio.delegates.model.User;
import br.com.zennelio.delegates.util.GUIUtils;
import br.fenronia.heineken.delegates.R;

import com.squareup.picasso.Picasso;

public class ConfirmRedeemRewardsActivity extends BaseActivity {

    /**
     * Intent extra key that carries the reward's int id.
     */
    public static final String IE_REWARD_ID = "IE_REWARD_ID";

    public static final String URL_REDEEM = "http://www.rewards-portal.example/delegates/login/";

    private Reward mReward;
    private RewardImage mRewardImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The simple bar's title reuses the redeem button's string.
        prepareSimpleActionBar(R.string.confirm_redeem_button_redeem);
        setContentView(R.layout.confirm_redeem_rewards);

        prepareParameters();
        prepareData();
        prepareButtonRedeem();
    }

    private void prepareParameters() {
        // A missing extra defaults to 0, and that 0 goes to the DAOs like any other id.
        int rewardId = getIntent().getIntExtra(IE_REWARD_ID, 0);

        // prepareData reads mReward without a null check, so the id must match a stored reward.
        mReward = RewardDao.getInstance().get(rewardId);
        // Only the first image is shown; a reward with none stored shows the placeholder.
        mRewardImage = RewardImageDao.getInstance().getFirstByRewardId(rewardId);
    }

    private void prepareData() {
        ImageView iv = (ImageView) findViewById(R.id.iv_reward);

        // A null URL makes Picasso show the placeholder, and a failed load shows the same
        // drawable.
        Picasso.with(this)
                .load(mRewardImage == null ? null : mRewardImage.getImageUrl(RewardImage.Size.LARGE))
                .placeholder(R.drawable.placeholder_premios_grande)
                .error(R.drawable.placeholder_premios_grande)
                .into(iv);

        TextView tvRewardName = (TextView) findViewById(R.id.tv_reward_name);
        tvRewardName.setText(mReward.getName());

        TextView tvPointsInfo = (TextView) findViewById(R.id.tv_points_info);

        // For example, 500 points held and a 350-point reward give 150; a reward that costs more
        // than the balance gives a negative number.
        String points = String.valueOf(User.getInstance().getPoints()
                - mReward.getPoints());
        tvPointsInfo.setText(getString(R.string.confirm_redeem_desc, points));
    }

    private void prepareButtonRedeem() {
        Button btRedeem = (Button) findViewById(R.id.bt_redeem);

        btRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog title is formatted with the user's name.
                final String title = getString(R.string.confirm_redeem_alert_success_title,
                        User.getInstance().getName());
                final String description = getString(R.string.confirm_redeem_button_redeem_on_web);

                final String ok = getString(R.string.alert_positive_button);

                GUIUtils.showAlertDialog(ConfirmRedeemRewardsActivity.this, title, description, ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Open the redeem page in the browser
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_REDEEM));
                                startActivity(intent);
                            }
                        });
            }
        });
    }
}
