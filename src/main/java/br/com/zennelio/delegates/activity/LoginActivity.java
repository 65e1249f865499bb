/*
 * Email and password login screen. Both fields share a TextWatcher that enables the login button
 * once neither is empty. On click the fields are checked for emptiness and email format, then, if
 * a mobile or Wi-Fi network is connected, UserManager.login runs behind a progress dialog. Success
 * returns RESULT_OK and closes; failure shows the manager error and keeps the screen. A back area
 * finishes without a result, and the recover link opens RecoverPassActivity.
 */
package br.com.zennelio.delegates.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.zennelio.delegates.manager.ManagerCallBack;
import br.com.zennelio.delegates.manager.ManagerError;
import br.com.zennelio.delegates.manager.UserManager;
import br.com.zennelio.delegates.util.ErrorAlertUtils;
import br.com.zennelio.delegates.util.GUIUtils;
import br.com.zennelio.delegates.util.Util;
import br.fenronia.heineken.delegates.R;

public class LoginActivity extends BaseActivity implements TextWatcher {

    private EditText mEditEmail;
    private EditText mEditPass;
    private Button mBtnLogin;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_layout);

        mEditEmail = (EditText) findViewById(R.id.login_edit_email);
        mEditEmail.addTextChangedListener(this);

        mEditPass = (EditText) findViewById(R.id.login_edit_pass);
        mEditPass.addTextChangedListener(this);

        View backView = findViewById(R.id.login_layout_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView textRecoverPass = (TextView) findViewById(R.id.login_text_recover_pass);
        // LinkMovementMethod makes links inside the text clickable, while the click listener below
        // also opens the recover screen.
        textRecoverPass.setMovementMethod(LinkMovementMethod.getInstance());
        textRecoverPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RecoverPassActivity.class);
                startActivity(intent);
            }
        });

        mBtnLogin = (Button) findViewById(R.id.login_button_login);
        mBtnLogin.setTextColor(getResources().getColor(R.color.green_btn_disabled));
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is checked again on click, and an empty field reports before a bad
                // email.
                if (mEditEmail.getText().toString().equals("") || mEditPass.getText().toString().equals("")) {
                    showAlertError(R.string.label_error, R.string.label_empty_fields);

                } else if (!Util.isValidEmailAddress(mEditEmail.getText().toString())) {
                    showAlertError(R.string.label_invalid_email_title, R.string.label_invalid_email_message);

                } else {
                    // Connectivity is checked only after the input passes, so input errors are
                    // reported first.
                    if (isNetworkOnline()) {
                        mProgress = ProgressDialog.show(LoginActivity.this, "", getString(R.string.label_sending_data));
                        UserManager.login(LoginActivity.this, mEditEmail.getText().toString(), mEditPass.getText().toString(), new ManagerCallBack() {
                            @Override
                            public void onSuccess(Object managerResult, boolean updated) {
                                // RESULT_OK is set before finish so the caller receives it.
                                setResult(RESULT_OK);
                                mProgress.dismiss();
                                finish();
                            }

                            @Override
                            public void onError(ManagerError managerError) {
                                mProgress.dismiss();
                                ErrorAlertUtils.showError(LoginActivity.this, managerError);
                            }
                        });

                    } else {
                        showAlertError(R.string.error_no_connection_title, R.string.error_no_connection_description);
                    }
                }
            }
        });
    }

    /**
     * Checks the mobile and Wi-Fi networks only. Any other connection, a null info or an exception
     * is reported as offline.
     */
    public boolean isNetworkOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Mobile is checked first; Wi-Fi is read only when mobile is absent or not CONNECTED.
            // For example, mobile CONNECTING with Wi-Fi CONNECTED gives true.
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The button follows both fields together, whichever one was just edited.
        if (!mEditEmail.getText().toString().equals("") && !mEditPass.getText().toString().equals("")) {
            mBtnLogin.setEnabled(true);
            mBtnLogin.setTextColor(getResources().getColor(R.color.white));
        } else {
            mBtnLogin.setEnabled(false);
            mBtnLogin.setTextColor(getResources().getColor(R.color.green_btn_disabled));
        }
    }

    /**
     * The OK listener is empty, so the dialog only closes.
     */
    private void showAlertError(int title, int message) {
        GUIUtils.showAlertDialog(this, title, message, android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
    }
}
