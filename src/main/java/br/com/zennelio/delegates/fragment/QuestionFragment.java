/*
 * Shows one rating question for a point of sale: the POS name, the question image and text, and a
 * pager of answer cards. The arguments must carry a Pos under "extra_pos" and a Question under
 * "rate_question". The click listener set through setCardItemClick reaches the adapter only when
 * onActivityCreated builds it, so it must be set before then. The adapter also serves as the
 * page-change listener, and each resume asks it to refresh.
 */
package br.com.zennelio.delegates.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zennelio.delegates.adapter.AnswerCardPagerAdapter;
import br.com.zennelio.delegates.model.Pos;
import br.com.zennelio.delegates.pojos.Question;
import br.fenronia.heineken.delegates.R;

import com.squareup.picasso.Picasso;

public class QuestionFragment extends Fragment {

	private ViewPager mViewPager;
	private AnswerCardPagerAdapter mAnswerCardPagerAdapter;
	private View mMainView;
	private AnswerCardPagerAdapter.OnCardItemClick mOnCardItemClick;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.pos_question_pager_layout, container, false);
		return mMainView;
	}

	/**
	 * Calling this after onActivityCreated has no effect on the adapter that already exists.
	 */
	public void setCardItemClick(AnswerCardPagerAdapter.OnCardItemClick onCardItemClick) {
		this.mOnCardItemClick = onCardItemClick;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Recupera los extras
		Pos pos = (Pos) getArguments().getSerializable("extra_pos");

		TextView textPosName = (TextView) mMainView
				.findViewById(R.id.pos_rate_text_name);
		textPosName.setText(pos.getName());

		mViewPager = (ViewPager) mMainView.findViewById(R.id.pos_rate_pager);

		final Question question = (Question) getArguments().getSerializable(
				"rate_question");

		ImageView imageQuestion = (ImageView) mMainView
				.findViewById(R.id.pos_rate_image_question);
		Picasso.with(getActivity()).load(question.getImageUrl())
				.into(imageQuestion);

		TextView textQuestion = (TextView) mMainView
				.findViewById(R.id.pos_rate_text_question);
		textQuestion.setText(question.getText());

		// Genero el adaptador con dependencia de la pregunta para las respuestas
		// Set up the ViewPager, attaching the adapter
		// and setting up a listener for when the
		// user swipes between pages
		mAnswerCardPagerAdapter = new AnswerCardPagerAdapter(getActivity(), question, mViewPager);
		mAnswerCardPagerAdapter.setOnPagerItemClick(mOnCardItemClick);
		mViewPager.setAdapter(mAnswerCardPagerAdapter);
		mViewPager.setOnPageChangeListener(mAnswerCardPagerAdapter);
		// The negative margin of -300 pixels makes neighbouring cards overlap the current one, and
		// the offscreen limit keeps three pages alive on each side.
		mViewPager.setPageMargin(-50 * 6);
		mViewPager.setOffscreenPageLimit(3);
		// Starts on the middle card: 5 options give ceil(2.5) - 1 = 2, and 4 options give
		// ceil(2.0) - 1 = 1.
		mViewPager.setCurrentItem((int) Math.ceil(question.getQuestionOptions().size() / 2.0F) - 1);
	}

	@Override
	public void onResume(){
		super.onResume();

		// Safe to reach here because onResume always follows onActivityCreated, where the adapter
		// is created.
		mAnswerCardPagerAdapter.notifyDataSetChanged();
	}
}
