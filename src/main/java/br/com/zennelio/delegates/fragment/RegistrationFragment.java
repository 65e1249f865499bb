/*
 * Offers the ways into the app from the promo screens: log in, sign up, Facebook, or skip for now.
 * Login, sign-up and Facebook each start their activity for a result, and an OK result from any of
 * them leads to the terms screen. Only an OK from the terms screen opens the main screen and
 * finishes the host. Turning the terms down logs the user out and leaves this screen in place.
 * Skipping opens the main screen straight away.
 */
package br.com.zennelio.delegates.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.zennelio.delegates.activity.ConfirmTermsActivity;
import br.com.zennelio.delegates.activity.CreateAccountActivity;
import br.com.zennelio.delegates.activity.FacebookActivity;
import br.com.zennelio.delegates.activity.LoginActivity;
import br.com.zennelio.delegates.activity.MainNavScreenActivity;
import br.com.zennelio.delegates.activity.PromoActivity;
import br.com.zennelio.delegates.analytics.Analytics;
import br.com.zennelio.delegates.manager.UserManager;
import br.com.zennelio.delegates.util.GUIUtils;
import br.fenronia.heineken.delegates.R;

public class RegistrationFragment extends PromoBaseFragment {

	private View mView;

	/**
	 * onActivityResult tells the answering screen apart by these codes, so each must stay
	 * distinct.
	 */
	public static final int REQUEST_SIGNUP = 1001;
	public static final int REQUEST_LOGIN = 1002;
	public static final int REQUEST_TERMS = 1003;
	public static final int REQUEST_FACEBOOK = 1004;

	public static RegistrationFragment newInstance() {
		return new RegistrationFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mActivity is inherited from PromoBaseFragment; the host must be a PromoActivity, or this
		// cast throws ClassCastException.
		mActivity = (PromoActivity) getActivity();
		mView = inflater.inflate(R.layout.registration_layout, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TextView textLinkLogin = (TextView) mView.findViewById(R.id.registration_text_link_login);
		// LinkMovementMethod makes links inside the text clickable, in addition to the click
		// listener on the whole view.
		textLinkLogin.setMovementMethod(LinkMovementMethod.getInstance());
		textLinkLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mActivity, LoginActivity.class);

				startActivityForResult(intent, REQUEST_LOGIN);

			}
		});

		Button btnFacebook = (Button) mView.findViewById(R.id.registration_button_facebook);
		btnFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				actionFacebook();
			}
		});

		Button btnCreateAccount = (Button) mView.findViewById(R.id.registration_button_create_account);
		btnCreateAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mActivity, CreateAccountActivity.class);

				startActivityForResult(intent, REQUEST_SIGNUP);

			}
		});

		Button btnRegisterLater = (Button) mView.findViewById(R.id.registration_register_later);
		btnRegisterLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mActivity, MainNavScreenActivity.class);
				startActivity(intent);
				// Finishing the host drops the registration screen from the back stack.
				mActivity.finish();

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed login, sign-up or Facebook attempt falls to the else branch, which
		// acts only on REQUEST_TERMS, so the screen stays as it is.
		if ((requestCode == REQUEST_LOGIN || requestCode == REQUEST_SIGNUP || requestCode == REQUEST_FACEBOOK)
				&& resultCode == Activity.RESULT_OK) {

			Intent intent = new Intent(mActivity, ConfirmTermsActivity.class);
			startActivityForResult(intent, REQUEST_TERMS);
			
			// A registration is counted for each OK from login, sign-up or Facebook, before the
			// terms are accepted.
			Analytics.sendTotalRegistry();
			
		} else {

			if (requestCode == REQUEST_TERMS) {

				if (resultCode == Activity.RESULT_OK) {

					Intent intent = new Intent(mActivity, MainNavScreenActivity.class);
					startActivity(intent);
					mActivity.finish();

				} else {
					// Se não aceitar o termo de conduta.
					UserManager.logout(getActivity());
				}

			}
		}

	}

	private void actionFacebook() {
		// The Facebook screen opens only after the positive button; the negative listener does
		// nothing, so the dialog just closes.
		GUIUtils.showAlertDialog(mActivity, R.string.label_important, R.string.label_confirm_facebook,
				R.string.alert_positive_button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mActivity, FacebookActivity.class);
						startActivityForResult(intent, REQUEST_FACEBOOK);

					}
				}, R.string.alert_negative_button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				});
	}

}
