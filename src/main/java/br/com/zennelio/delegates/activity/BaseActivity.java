/*
 * Base class for the app's activities. It opens an analytics session in onStart and closes it in
 * onStop, but only when analytics is enabled. It also builds one of two custom action bars.
 * prepareCustomActionBar inflates a bar with profile, rate and rewards buttons and marks the given
 * one as selected. prepareSimpleActionBar inflates a titled bar whose whole container acts as the
 * back key. showSimpleAlert wraps GUIUtils for a one-button dialog.
 */
package br.com.zennelio.delegates.activity;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zennelio.delegates.analytics.AnalyticsFlurry;
import br.com.zennelio.delegates.util.GUIUtils;
import br.fenronia.heineken.delegates.R;

public class BaseActivity extends FragmentActivity {

    /**
     * Names which of the three custom-bar buttons is marked as selected.
     */
    public enum ActionBarItem {
        PROFILE,
        RATE,
        REWARDS
    }

    /**
     * These are set only by prepareCustomActionBar; they stay null until then, or when the window
     * has no action bar.
     */
    protected ImageButton ibProfile;
    protected ImageButton ibRate;
    protected ImageButton ibRewards;

    @Override
    protected void onStart() {
        super.onStart();

        // Pairing start here with end in onStop makes the analytics session cover the period the
        // activity is visible.
        if (AnalyticsFlurry.isAnalyticsEnabled()) {
            AnalyticsFlurry.start(this);
        }
    }

    @Override
    protected void onStop() {
        // Ending the session before super.onStop mirrors starting it after super.onStart.
        if (AnalyticsFlurry.isAnalyticsEnabled()) {
            AnalyticsFlurry.end(this);
        }

        super.onStop();
    }

    /**
     * When the window has no action bar, nothing is inflated and the three buttons stay null.
     */
    protected void prepareCustomActionBar(final ActionBarItem menu) {

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.action_bar);
            ibProfile = (ImageButton) findViewById(R.id.ib_profile);
            ibRate = (ImageButton) findViewById(R.id.ib_rate);
            ibRewards = (ImageButton) findViewById(R.id.ib_rewards);
            setSelectedItem(menu);
        }
    }

    /**
     * This only sets the chosen button; the other two keep whatever selected state the layout gave
     * them. It relies on prepareCustomActionBar having already found the buttons.
     */
    private void setSelectedItem(ActionBarItem item) {
        switch (item) {
            case PROFILE:
                ibProfile.setSelected(true);
                break;
            case RATE:
                ibRate.setSelected(true);
                break;
            case REWARDS:
                ibRewards.setSelected(true);
                break;
        }
    }

    /**
     * The icon is looked up in the current view tree, so a layout or bar containing iv_bar_search
     * must already be in place.
     */
    protected void showSearch() {

        ImageView ivSearch;

        ivSearch = (ImageView) findViewById(R.id.iv_bar_search);
        ivSearch.setVisibility(View.VISIBLE);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(BaseActivity.this, SearchPosActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The one-argument form keeps the up arrow visible.
     */
    protected void prepareSimpleActionBar(int nameId) {
        prepareSimpleActionBar(nameId, true);
    }

    protected void prepareSimpleActionBar(int nameId, boolean icon) {

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // Clearing the bar's background leaves only the custom view's own look.
            actionBar.setBackgroundDrawable(null);
            actionBar.setCustomView(R.layout.simple_action_bar);

            prepareSimpleActionBarButtons(nameId, icon);
        }
    }

    private void prepareSimpleActionBarButtons(int nameId, boolean icon) {
        LinearLayout llContainer = (LinearLayout) findViewById(R.id.ll_container);
        // Tapping anywhere in the container, including the title, acts like the back key.
        llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(nameId);

        // Passing false hides only the up arrow; the container still acts as back.
        if (!icon) {
            ImageView ivUp = (ImageView) findViewById(R.id.iv_up);
            ivUp.setVisibility(View.GONE);
        }
    }

    /**
     * A null listener is replaced by a no-op, so GUIUtils always receives a listener and OK just
     * closes the dialog.
     */
    protected void showSimpleAlert(int title, int message,
                                   DialogInterface.OnClickListener clickListener) {
        GUIUtils.showAlertDialog(this, title, message, android.R.string.ok,
                clickListener == null ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) { }
                } : clickListener);
    }
}
