/*
 * Profile editing screen built on BaseProfileActivity. onCreate sets the layout and action bar,
 * then fills the data, sets up the birth date picker and wires the send button; prepareState runs
 * again on every onResume. The button sends changes through updateUser only when validate passes.
 */
package br.com.zennelio.delegates.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.com.zennelio.delegates.manager.ManagerCallBack;
import br.com.zennelio.delegates.manager.ManagerError;
import br.com.zennelio.delegates.util.ErrorAlertUtils;
import br.com.zennelio.delegates.util.GUIUtils;
import br.fenronia.heineken.delegates.R;

public class EditProfileActivity extends BaseProfileActivity {

    private Button btChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_profile);

        prepareSimpleActionBar(R.string.edit_profile_label);

        prepareData();

        // Iniciar a configuracao do Picker de data de nascimento
        prepareBirthDatePicker();

        prepareButtonChange();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, not only at creation, so the state is refreshed
        // every time the screen is shown.
        prepareState();
    }

    private void prepareButtonChange() {

        // Botão "Alterar"
        btChange = (Button) findViewById(R.id.bt_send);
        btChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When validation fails nothing is sent; the alert has a null listener and only
                // closes.
                if (validate(false)) {
                    // Kept as a final local so the callback below can dismiss it.
                    final ProgressDialog progressDialog = ProgressDialog.show(EditProfileActivity.this, "", getString(R.string.label_sending_data));
                    updateUser(new ManagerCallBack() {
                        @Override
                        public void onSuccess(Object managerResult, boolean updated) {
                            progressDialog.dismiss();
                            Toast.makeText(EditProfileActivity.this, R.string.edit_profile_updated, Toast.LENGTH_SHORT).show();
                            // Only success closes the screen; on error it stays open so the user
                            // can retry.
                            finish();
                        }
                        @Override
                        public void onError(ManagerError managerError) {
                            progressDialog.dismiss();
                            ErrorAlertUtils.showError(EditProfileActivity.this, managerError);
                        }
                    });
                } else {
                    GUIUtils.showAlertDialog(EditProfileActivity.this, R.string.label_error, R.string.confirm_redeem_validation_alert_desc, android.R.string.ok, null);
                }
            }
        });
    }
}
