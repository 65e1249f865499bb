/*
 * Builds TextWatchers that format text typed into an EditText as CPF, phone or postcode. Each
 * watcher strips the field to raw characters, fills the mask's '#' slots from them, and writes the
 * result back only when it differs. A flag makes it ignore the change event raised by its own
 * setText. The watcher is only returned: the caller must register it with addTextChangedListener
 * on the same EditText it was built for.
 */
package br.com.zennelio.delegates.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks for Brazilian documents; '#' stands for one typed character. The watcher rewrites
 * the field on every change, so text set from code (e.g. a stored, already masked value) comes out
 * masked too.
 */
public class MaskInputUtil {

	private static final String CPF_MASK = "###.###.###-##";

	private static final String PHONE_MASK = "(##)####-####";

	private static final String MOBILE_PHONE_MASK = "(##)#####-####";

	private static final String ZIP_CODE_MASK = "#####-###";

	public static TextWatcher insertCPFMask(EditText editText) {
		return insertMask(CPF_MASK, CPF_MASK, editText);
	}

	public static TextWatcher insertPhoneMask(EditText editText) {
		return insertMask(PHONE_MASK, MOBILE_PHONE_MASK, editText);
	}

	public static TextWatcher insertZipCodeMask(EditText editText) {
		return insertMask(ZIP_CODE_MASK, ZIP_CODE_MASK, editText);
	}

	/**
	 * Drops the mask characters (. - ( ) / and spaces); null stays null.
	 */
	public static String unmask(String text) {
		// Only those six characters are removed; letters and other symbols stay and later fill '#'
		// slots.
		return text == null ? null : text.replaceAll("[.\\-()/ ]", "");
	}

	/**
	 * A mask character is written only when a typed character follows it, so deleting back over
	 * "-" or ")" works. Text longer than the short mask takes the long one (a phone's 11th digit);
	 * characters beyond the mask are dropped.
	 */
	private static TextWatcher insertMask(final String shortMask, final String longMask, final EditText editText) {
		return new TextWatcher() {
			private boolean mUpdating;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mUpdating) {
					return;
				}

				String text = unmask(s.toString());
				// The short mask's slot count decides. PHONE_MASK has 10 slots, so "11987654321"
				// takes MOBILE_PHONE_MASK and becomes "(11)98765-4321", while "1123456789" becomes
				// "(11)2345-6789".
				String mask = text.length() > unmask(shortMask).length() ? longMask : shortMask;
				StringBuilder masked = new StringBuilder();
				int i = 0;
				for (char m : mask.toCharArray()) {
					if (i >= text.length()) {
						break;
					}
					if (m == '#') {
						masked.append(text.charAt(i++));
					} else {
						masked.append(m);
					}
				}

				if (!masked.toString().equals(s.toString())) {
					mUpdating = true;
					editText.setText(masked);
					// The cursor moves to the end after every rewrite.
					editText.setSelection(masked.length());
					mUpdating = false;
				}
			}
		};
	}
}
