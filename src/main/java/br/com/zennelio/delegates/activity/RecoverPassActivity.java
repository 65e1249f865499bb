/*
 * Asks for an email and requests a password reset for it. Typing toggles the send button through
 * afterTextChanged. A click checks that the address is non-empty and valid, then calls
 * UserManager.resetPassword. Success shows an alert whose button closes the screen; a server error
 * shows the error and keeps the screen open.
 */
package br.com.zennelio.delegates.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.zennelio.delegates.manager.ManagerCallBack;
import br.com.zennelio.delegates.manager.ManagerError;
import br.com.zennelio.delegates.manager.UserManager;
import br.com.zennelio.delegates.util.ErrorAlertUtils;
import br.com.zennelio.delegates.util.Util;
import br.fenronia.heineken.delegates.R;

public class RecoverPassActivity extends BaseActivity implements TextWatcher {
	
	private EditText mEditEmail;
	private Button mBtnSend;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Chamada no pai
		super.onCreate(savedInstanceState);
		
		// Preparar os componentes
		setContentView(R.layout.recover_password);
		this.prepareSimpleActionBar(R.string.label_back);
		
		mEditEmail = (EditText)findViewById(R.id.recover_edit_email);
		mEditEmail.addTextChangedListener(this);
		
		mBtnSend = (Button)findViewById(R.id.recover_btn_send);
		// Starts with the disabled text colour; afterTextChanged switches colour and enabled state
		// together once text is typed.
		mBtnSend.setTextColor(getResources().getColor(R.color.green_btn_disabled));
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty or badly formed input never reaches the server; it shows the invalid email
				// alert instead, and the screen stays.
				if(!mEditEmail.getText().toString().equals("") &&
				   Util.isValidEmailAddress(mEditEmail.getText().toString())) {
					//carrega nova senha do servidor por email
					UserManager.resetPassword(RecoverPassActivity.this, 							
	 										  mEditEmail.getText().toString(), 
	 										  new ManagerCallBack() {
												
												@Override
												public void onSuccess(Object managerResult ,final boolean isCached) {

													showSimpleAlert(R.string.label_alert_recover_title,
															        R.string.label_alert_recover_success,
															        new DialogInterface.OnClickListener() {
										    									
										    									@Override
										    									public void onClick(DialogInterface dialog, int which) {
										    										//close recover password screen
										    										RecoverPassActivity.this.finish();
										    	            							}
										           			});
												}
												
												@Override
												public void onError(ManagerError managerError) {
													ErrorAlertUtils.showError(RecoverPassActivity.this,
																			  managerError); 													
												}
											});
				} else {
					showSimpleAlert(R.string.label_invalid_email_title,
							        R.string.label_invalid_email_message,
							        null);					
				}
			}
		});
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Only emptiness is checked here, so e.g. "a@" enables the button; the format is checked
		// on click.
		if(!mEditEmail.getText().toString().equals("")){
			mBtnSend.setEnabled(true);
			mBtnSend.setTextColor(getResources().getColor(R.color.white));
		}else{
			mBtnSend.setEnabled(false);
			mBtnSend.setTextColor(getResources().getColor(R.color.green_btn_disabled));
		}
	}
}
