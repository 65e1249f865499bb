/*
 * Shows the terms screen: it sets an action bar with the terms label, loads the terms layout, then
 * lets the inherited prepareTerms fill it.
 */
package br.com.zennelio.delegates.activity;

import android.os.Bundle;

import br.fenronia.heineken.delegates.R;

public class ShowTermsActivity extends BaseTermsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Chamada no pai
		super.onCreate(savedInstanceState);
		
		// Preparar componentes
		this.prepareSimpleActionBar(R.string.show_terms_label);
		setContentView(R.layout.terms);
		prepareTerms();
	}
}
