package br.com.zennelio.delegates.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import br.com.zennelio.delegates.model.User;
import br.com.zennelio.delegates.util.GUIUtils;
import br.com.zennelio.delegates.util.SystemPreferences;
import br.fenronia.heineken.delegates.R;

public class StartAppActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Chamar o metodo da classe pai
		super.onCreate(savedInstanceState);
		
		// Preparar a view inicial
		this.setContentView(R.layout.start_app_layout);
		
		// Mostrar a pergunta sobre a idade do usuario
		final SystemPreferences preferences = new SystemPreferences(this);
		// The age question repeats until the user answers yes. Only yes stores the flag, so a no
		// asks again on the next launch.
		if (!preferences.isAppOpened()) {
			GUIUtils.showAlertDialog(StartAppActivity.this, false, R.string.label_user_age, R.string.label_user_age_question
						, R.string.label_yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Guardar a preferencia do usuario para nunca mais mostrar a mensagem
						preferences.appOpened();
						// Indo pra tela principal
						Intent intent = new Intent(StartAppActivity.this, PromoActivity.class);
						startActivity(intent);
						// Finished so that going back from the next screen does not return here.
						StartAppActivity.this.finish();
					}

				}, R.string.label_no, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Mostrar um alerta avisando que o usuario nao tem idade suficiente
						GUIUtils.showAlertDialog(StartAppActivity.this, R.string.label_oops, R.string.label_user_invalid_age, android.R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// E encerrar o uso do app
								StartAppActivity.this.finish();
							}
						});
					}
				});
		}else{
			User user = User.getInstance();
			Intent intent;
			// Once the age question is answered, a logged-in user goes to the main screen and
			// anyone else to the promo.
			if(user.isLogged())
				intent = new Intent(this, MainNavScreenActivity.class);
			else
				intent = new Intent(this, PromoActivity.class);
			startActivity(intent);
			finish();
		}		
	}

}
