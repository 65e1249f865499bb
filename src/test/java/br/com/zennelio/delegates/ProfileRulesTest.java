/*
 * Robolectric tests for the profile input rules: the CPF, phone and ZIP masks applied to an
 * EditText while typing, unmasking back to digits, CPF check-digit validation and the
 * name-and-surname rule. The type helper feeds one character at a time through the mask's
 * TextWatcher, so each mask case checks the result of many incremental edits rather than a single
 * setText.
 */
package br.com.zennelio.delegates;

import android.widget.EditText;

import br.com.zennelio.delegates.util.MaskInputUtil;
import br.com.zennelio.delegates.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    /** Types the characters one at a time into a field carrying the mask, as a keyboard does. */
    private static String type(String mask, String keys) {
        // The field is created fresh on each call, so no mask state or text carries over between
        // cases.
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // Any mask name other than "cpf" or "phone" falls to the default and gets the ZIP mask, so
        // "zip" is only a label.
        switch (mask) {
            case "cpf": field.addTextChangedListener(MaskInputUtil.insertCPFMask(field)); break;
            case "phone": field.addTextChangedListener(MaskInputUtil.insertPhoneMask(field)); break;
            default: field.addTextChangedListener(MaskInputUtil.insertZipCodeMask(field));
        }
        for (char c : keys.toCharArray()) {
            // Inserting at the selection end means the watcher must leave the cursor at the end
            // after each rewrite; otherwise later characters would land inside the mask.
            field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        }
        return field.getText().toString();
    }

    @Test
    public void masksFormatTypedDigitsAndUnmaskStripsThem() {
        assertEquals("111.444.777-35", type("cpf", "11144477735"));
        // Ten phone digits give the 4-4 shape after the area code, and eleven give the 5-4 shape,
        // as the next line shows.
        assertEquals("(11)3456-7890", type("phone", "1134567890"));
        assertEquals("(21)98765-0000", type("phone", "21987650000"));
        assertEquals("01310-100", type("zip", "01310100"));
        // Part-typed: a separator appears only once a digit follows it; digits past the mask are dropped.
        assertEquals("111.4", type("cpf", "1114"));
        assertEquals("(11", type("phone", "11"));
        assertEquals("01310-100", type("zip", "013101009"));
        // An already masked value (e.g. a stored one) comes out the same.
        assertEquals("111.444.777-35", type("cpf", "111.444.777-35"));

        // unmask keeps only the digits, whichever mask was applied, and passes null through as
        // null.
        assertEquals("11144477735", MaskInputUtil.unmask("111.444.777-35"));
        assertEquals("1134567890", MaskInputUtil.unmask("(11)3456-7890"));
        assertEquals("01310100", MaskInputUtil.unmask("01310-100"));
        assertNull(MaskInputUtil.unmask(null));
    }

    @Test
    public void cpfCheckDigits() {
        // Worked for 111.444.777-35. Weights 10 down to 2 over the nine digits sum to 162; 162 mod
        // 11 = 8 and 11 − 8 = 3. Weights 11 down to 2 over those digits plus the 3 sum to 204; 204
        // mod 11 = 6 and 11 − 6 = 5. Both masked and bare digits are accepted.
        assertTrue(Util.isValidCPF("111.444.777-35"));
        assertTrue(Util.isValidCPF("52998224725"));
        // First check digit from a remainder below 2 is 0.
        assertTrue(Util.isValidCPF("123.456.789-09"));
        assertFalse(Util.isValidCPF("111.444.777-36"));
        // These swap the two check digits of valid numbers, so each digit is checked in its own
        // place and not merely as a pair.
        assertFalse(Util.isValidCPF("111.444.777-53"));
        assertFalse(Util.isValidCPF("529.982.247-52"));
        // Empty text and letters both return false rather than throwing.
        assertFalse(Util.isValidCPF(""));
        assertFalse(Util.isValidCPF("abc.def.ghi-jk"));
    }

    @Test
    public void nameNeedsNameAndSurname() {
        assertTrue(Util.isValidName("Ana Souza"));
        // Two spaces between the words still pass, while a single word or a leading or trailing
        // space fails, so text is needed on both sides of an inner space.
        assertTrue(Util.isValidName("Ana  Souza"));
        assertFalse(Util.isValidName("Ana"));
        assertFalse(Util.isValidName(" Ana"));
        assertFalse(Util.isValidName("Ana "));
        assertFalse(Util.isValidName(""));
        assertFalse(Util.isValidName(null));
    }
}
