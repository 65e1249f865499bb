/*
 * Full-screen activity that pages through the badges carried in a QuestionPoints intent extra,
 * with a circle indicator bound to the pager. The screen is left only through its OK button.
 */
package br.com.zennelio.delegates.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import br.com.zennelio.delegates.adapter.BadgesPagerAdapter;
import br.com.zennelio.delegates.model.QuestionPoints;
import br.fenronia.heineken.delegates.R;

import com.viewpagerindicator.CirclePageIndicator;

public class BadgesActivity extends BaseActivity {

    private ViewPager mViewPager;
    private CirclePageIndicator mIndicator;

    private BadgesPagerAdapter mBadgesPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before setContentView, because Android rejects window features requested
        // after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.badges_unlocked);

        // The caller must put a QuestionPoints object under QuestionPoints.EXTRA; without it
        // questionPoints is null and getBadges fails.
        QuestionPoints questionPoints =
                (QuestionPoints) getIntent().getSerializableExtra(QuestionPoints.EXTRA);

        mViewPager = (ViewPager) findViewById(R.id.badge_viewpager_badges);
        mBadgesPagerAdapter = new BadgesPagerAdapter(this, questionPoints.getBadges());
        mViewPager.setAdapter(mBadgesPagerAdapter);

        mIndicator = (CirclePageIndicator) findViewById(R.id.badge_indicator);
        mIndicator.setViewPager(mViewPager);

        // With a single page the dots say nothing, so the indicator is hidden; any other count
        // leaves it visible.
        if (mBadgesPagerAdapter.getCount() == 1) {
            mIndicator.setVisibility(View.GONE);
        }

        Button btnOk = (Button) findViewById(R.id.badge_btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Back presses are swallowed, so the OK button is the only way to close this screen.
     */
    @Override
    public void onBackPressed() { }
}
