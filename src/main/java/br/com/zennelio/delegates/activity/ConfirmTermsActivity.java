/*
 * Shows the terms without an up arrow. Accepting records the acceptance in SystemPreferences and
 * returns RESULT_OK to the caller. Declining just finishes, leaving the result at its default.
 */
package br.com.zennelio.delegates.activity;

import android.os.Bundle;
import android.view.View;

import br.com.zennelio.delegates.util.SystemPreferences;
import br.fenronia.heineken.delegates.R;

public class ConfirmTermsActivity extends BaseTermsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        prepareSimpleActionBar(R.string.label_terms, false);
        setContentView(R.layout.confirm_terms);
        
        prepareTerms();
    }
    
    /**
     * One click handler serves both buttons, told apart by view id; clicks from any other view do
     * nothing.
     */
    public void acceptClick(View view) {
        if (view.getId() == R.id.terms_button_accept) {
            // Set terms as accepted
            SystemPreferences systemPreferences = new SystemPreferences(this);
            systemPreferences.termsAccepted();
            
            setResult(RESULT_OK);
            finish();
            
        } else if (view.getId() == R.id.terms_button_not_accept) {
            finish();
        }
    }

}
