package br.com.zennelio.delegates.activity;

import android.os.Bundle;
import android.widget.ListView;

import br.com.zennelio.delegates.adapter.StatesListAdapter;
import br.fenronia.heineken.delegates.R;

/**
 * Lists the states for profile editing. The state received in IE_STATE_ID is handed to the
 * adapter.
 */
public class StatesActivity extends BaseActivity {
	
	// Extras para fluxo entre telas
	public static final String IE_STATE_ID        = "IE_STATE_ID";
	
	// Dados
	private String mSelectedState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Chamar o metodo da classe pai
		super.onCreate(savedInstanceState);
		// Preparar a view
		setContentView(R.layout.state);
		
		this.prepareSimpleActionBar(R.string.edit_profile_states_label);
		
		// Preparar dados
		prepareData();
		
		// Preparar componentes 
		prepareList();
	}
	
	private void prepareData(){
		// Null when the extra is absent, and passed to the adapter as is.
		mSelectedState = getIntent().getStringExtra(IE_STATE_ID);
	}
	
	private void prepareList(){
		ListView lvStates = (ListView)findViewById(R.id.lv_states);
		lvStates.setAdapter(new StatesListAdapter(this, mSelectedState));
	}
}
