/*
 * Builds one page per survey question followed by a confirmation page, all driven by
 * SurveyController. Each question page receives the question, its stored answer and the Pos as
 * arguments plus the shared card-click listener. The confirmation page receives the Pos and the
 * controller itself. The page count comes from the controller.
 */
package br.com.zennelio.delegates.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import br.com.zennelio.delegates.fragment.QuestionFragment;
import br.com.zennelio.delegates.fragment.QuestionsConfirmFragment;
import br.com.zennelio.delegates.manager.SurveyController;
import br.com.zennelio.delegates.model.Pos;
import br.com.zennelio.delegates.pojos.Question;
import br.com.zennelio.delegates.pojos.QuestionOption;

public class QuestionsPagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private SurveyController mSurveyController;
    private Pos mPos;
    private AnswerCardPagerAdapter.OnCardItemClick mOnCardItemClick;

    public QuestionsPagerAdapter(FragmentActivity activity, SurveyController surveyController, Pos pos, AnswerCardPagerAdapter.OnCardItemClick onCardItemClick){
        super(activity.getSupportFragmentManager());

        mContext = activity;
        mSurveyController = surveyController;
        mOnCardItemClick = onCardItemClick;
        mPos = pos;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment;

        // A null question from the controller is what selects the confirmation page instead of a
        // question page.
        Question question = mSurveyController.getQuestion(i);

		if(question != null){
            QuestionOption answer = mSurveyController.getAnswer(question);
            Bundle bundle = new Bundle();
            // These keys must match the ones the question and confirmation fragments read from
            // their arguments.
            bundle.putSerializable("rate_question", question);
            bundle.putSerializable("question_answer", answer);
            bundle.putSerializable("extra_pos", mPos);

            // Every question page gets the same click listener, so answers from all pages reach
            // one handler.
            fragment = new QuestionFragment();
            ((QuestionFragment) fragment).setCardItemClick(mOnCardItemClick);
            fragment.setArguments(bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_pos", mPos);

            fragment = new QuestionsConfirmFragment();
            fragment.setArguments(bundle);
            ((QuestionsConfirmFragment) fragment).setSurveyController(mSurveyController);
		}

        return fragment;
    }

    @Override
    public int getCount() {
        return mSurveyController.getCount();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // pages are created again with the controller's current answers.
        return POSITION_NONE;
    }
}
