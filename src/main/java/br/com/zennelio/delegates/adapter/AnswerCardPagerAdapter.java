/*
 * Shows each option of one Question as a card page in a ViewPager and scales the cards so the one
 * in focus is full size while its neighbours are smaller. instantiateItem inflates a card, fills
 * its texts through updateCard and tags its root view "pager_view" plus its position.
 * onPageScrolled and selectCard find cards again by that tag. A click on a card marks the option
 * at the pager's current item as the only selected one, redraws every card still attached and then
 * reports the question and option to the registered OnCardItemClick.
 */
package br.com.zennelio.delegates.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zennelio.delegates.pojos.Question;
import br.com.zennelio.delegates.pojos.QuestionOption;
import br.com.zennelio.delegates.view.CustomPagerLayout;

/**
 * The scaling in onPageScrolled runs only if this adapter is also added to the ViewPager as its
 * page-change listener, besides being its adapter.
 */
public class AnswerCardPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public final static float BIG_SCALE = 1.0f;
    public final static float SMALL_SCALE = 0.7f;
    /**
     * The range the scale moves through over one page of scroll, 1.0 - 0.7 = 0.3.
     */
    public final static float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
    private FragmentManager mFragmentManager;
    private Context mContext;
    private Question mQuestion;
    private ViewPager mViewPager;
    private OnCardItemClick mOnCardItemClick;
    /**
     * Only holds the scale picked for the most recent card built in instantiateItem.
     */
    private float mScale;
    /**
     * These keep the last current and next cards found while scrolling, and are overwritten on
     * every scroll callback.
     */
    private CustomPagerLayout mCurrentPager;
    private CustomPagerLayout mNextPager;

    public AnswerCardPagerAdapter(FragmentActivity activity, Question question, ViewPager viewPager) {
        mContext = activity;
        mFragmentManager = activity.getSupportFragmentManager();
        mViewPager = viewPager;
        mQuestion = question;
    }

    /**
     * Without a listener, clicks on cards do nothing: onClick returns before any option is
     * selected.
     */
    public void setOnPagerItemClick(OnCardItemClick onCardItemClick) {
        mOnCardItemClick = onCardItemClick;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mainView = inflater.inflate(br.fenronia.heineken.delegates.R.layout.answer_card_item_layout, null);
        // The page position indexes straight into the options list, which getCount also sizes the
        // pager from, so the two stay in step.
        QuestionOption questionOption = mQuestion.getQuestionOptions().get(position);
        updateCard(mainView, questionOption);

        CustomPagerLayout customPagerLayout = (CustomPagerLayout) mainView.findViewById(br.fenronia.heineken.delegates.R.id.rate_card_pager_custom_layout);
        customPagerLayout.setOnClickListener(this);

        // A card starts at full size only if its option is already selected, for example when a
        // saved answer is shown again, and at 0.7 otherwise.
        if (questionOption.isSelected()) {
            mScale = BIG_SCALE;
        } else {
            mScale = SMALL_SCALE;
        }
        customPagerLayout.setScaleBoth(mScale);

        // Other methods find this page again only by this tag, so changing its format breaks both
        // the scroll scaling and the redraw after a click.
        mainView.setTag("pager_view" + position);
        // Add the newly created View to the ViewPager
        ((ViewPager) container).addView(mainView, 0);
        // Return the View
        return mainView;
    }

    /**
     * Stops at the first selected option and returns false for an empty option list.
     */
    private boolean hasOptionSelected() {
        boolean result = false;

        for (int i = 0; i < mQuestion.getQuestionOptions().size(); i++) {
            if (mQuestion.getQuestionOptions().get(i).isSelected()) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    public int getCount() {
        return mQuestion.getQuestionOptions().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the inflated root views and are cast to LinearLayout here and in destroyItem,
        // so the card layout's root must be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The current card shrinks from 1.0 to 0.7 while the next card grows from 0.7 to 1.0. At an
        // offset of 0.5 both cards are at 0.85.
        if (positionOffset >= 0 && positionOffset <= 1) {
            // position is the page at the left of the screen during a scroll, and position + 1 is
            // the page coming in, which is not attached past the last card, so only the current
            // card is scaled there.
            View currentView = mViewPager.findViewWithTag("pager_view" + position);
            if (currentView != null) {
                mCurrentPager = (CustomPagerLayout) currentView.findViewById(br.fenronia.heineken.delegates.R.id.rate_card_pager_custom_layout);
                mCurrentPager.setScaleBoth(BIG_SCALE - DIFF_SCALE * positionOffset);
            }

            View nextView = mViewPager.findViewWithTag("pager_view" + (position + 1));
            if (nextView != null) {
                mNextPager = (CustomPagerLayout) nextView.findViewById(br.fenronia.heineken.delegates.R.id.rate_card_pager_custom_layout);
                mNextPager.setScaleBoth(SMALL_SCALE + DIFF_SCALE * positionOffset);
            }

        }
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        if (mOnCardItemClick != null) {
            // The clicked view is not used: the option comes from the pager's current item, so the
            // centred card is the one selected.
            int cardItemPosition = mViewPager.getCurrentItem();
            // Selection is updated before the callback so the listener already sees the new
            // selected flags.
            selectCard(cardItemPosition);

            mOnCardItemClick.onCardClick(mQuestion, mQuestion.getQuestionOptions().get(cardItemPosition));

        }
    }

    private void selectCard(int cardItemPosition) {
        // Exactly one option ends up selected: with three options and position 1, options 0 and 2
        // are cleared and option 1 is set. Cards not attached are skipped and pick up the flag
        // when instantiateItem builds them again.
        for (int i = 0; i < mQuestion.getQuestionOptions().size(); i++) {
            if (cardItemPosition != i) {
                mQuestion.getQuestionOptions().get(i).setSelected(false);
            } else {
                mQuestion.getQuestionOptions().get(i).setSelected(true);
            }

            View currentView = mViewPager.findViewWithTag("pager_view" + i);
            if (currentView != null) {
                updateCard(currentView, mQuestion.getQuestionOptions().get(i));
            }
        }
    }

    /**
     * Only texts and the selected state are set here, not the scale, so a click does not resize a
     * card.
     */
    private void updateCard(View currentView, QuestionOption questionOption) {
        TextView title = (TextView)currentView.findViewById(br.fenronia.heineken.delegates.R.id.rate_card_text_title);
        TextView message = (TextView)currentView.findViewById(br.fenronia.heineken.delegates.R.id.rate_card_text_message);
        View mainCardView = currentView.findViewById(br.fenronia.heineken.delegates.R.id.rate_card_layout);

        //Show Title
        title.setText(questionOption.getText());
        //Show message
        message.setText(questionOption.getSubText());
        //Set selected
        mainCardView.setSelected(questionOption.isSelected());

        // A null or empty sub text hides the message entirely, leaving just the title on the card.
        boolean isMessageInvisible = questionOption.getSubText() == null || questionOption.getSubText().isEmpty();
        message.setVisibility(isMessageInvisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Receives the question together with the option that was just marked selected.
     */
    public interface OnCardItemClick {
        void onCardClick(Question question, QuestionOption questionOption);
    }
}
