/*
 * One card of the promo pager, whose position argument picks the image, title and description.
 * Positions 0, 1 and 2 each set their own content; any other position keeps what the promo_card
 * layout defines. The indicator handling is inherited from PromoBaseFragment.
 */
package br.com.zennelio.delegates.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zennelio.delegates.activity.PromoActivity;
import br.com.zennelio.delegates.model.Badge;
import br.fenronia.heineken.delegates.R;

public class PromoFragment extends PromoBaseFragment {
	
	
	public static final String IE_POSITION = "IE_POSITION";
	
	private View mView;
	private Badge mBadge;
	
	private int mPosition;
	
	/**
	 * The position travels in the arguments, so the card still shows the same content after
	 * recreation.
	 */
	public static PromoFragment newInstance(int position){
		Bundle args = new Bundle();
		args.putInt(IE_POSITION, position);
		
		PromoFragment fragment = new PromoFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Sets the inherited field early; the base class assigns it again on each resume.
		mActivity = (PromoActivity) getActivity();
		
		mView = inflater.inflate(R.layout.promo_card, container, false);
		return mView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		prepareParameters();
		
		ImageView ivImage = (ImageView) mView.findViewById(R.id.iv_promo_image);
		TextView tvName = (TextView) mView.findViewById(R.id.tv_promo_name);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tv_promo_description);
		
		// For example, newInstance(1) stores 1, prepareParameters reads it back, and this chain
		// shows the rate icon and texts.
		if(mPosition == 0){
			//Image
			ivImage.setImageResource(R.drawable.icon_encontre);
			
			//Name
			tvName.setText(getString(R.string.promo_find_title));
			
			//Description
			tvDescription.setText(getString(R.string.promo_find_desc));
			
		} else if(mPosition == 1){

			//Image
			ivImage.setImageResource(R.drawable.icon_avalie);
			
			//Name
			tvName.setText(getString(R.string.promo_rate_title));
			
			//Description
			tvDescription.setText(getString(R.string.promo_rate_desc));
			
		} else if(mPosition == 2){

			//Image
			ivImage.setImageResource(R.drawable.icon_premios);
			
			//Name
			tvName.setText(getString(R.string.promo_redeem_title));
			
			//Description
			tvDescription.setText(getString(R.string.promo_redeem_desc));
		}
	}
	
	
	private void prepareParameters() {
		// A missing argument defaults to 0, the first card.
		mPosition = getArguments().getInt(IE_POSITION, 0);
	}
}
