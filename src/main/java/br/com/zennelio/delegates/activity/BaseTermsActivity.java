/*
 * Loads the raw license resource, renders it as HTML and shows it in tv_terms. Subclasses call
 * prepareTerms after setting a layout that contains that view.
 */
package br.com.zennelio.delegates.activity;

import android.text.Html;
import android.widget.TextView;

import br.com.zennelio.delegates.util.AndroidUtils;
import br.fenronia.heineken.delegates.R;

public class BaseTermsActivity extends BaseActivity {

    protected void prepareTerms() {
        TextView tvTerms = (TextView) findViewById(R.id.tv_terms);

        String termsHtml = AndroidUtils.readRaw(BaseTermsActivity.this, R.raw.license);

        tvTerms.setText(Html.fromHtml(termsHtml));
    }
}
