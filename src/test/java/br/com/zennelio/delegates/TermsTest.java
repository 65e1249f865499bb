/*
 * Tests the terms screens under Robolectric. The confirmation screen shows the licence rendered
 * from HTML and records acceptance in SystemPreferences only when the user accepts. The profile
 * menu opens a read-only terms screen that has no accept or decline buttons. Each activity is
 * built with setup(), so it is created, started and resumed before its views are read.
 */
package br.com.zennelio.delegates;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import br.com.zennelio.delegates.activity.ConfirmTermsActivity;
import br.com.zennelio.delegates.activity.MainNavScreenActivity;
import br.com.zennelio.delegates.activity.ShowTermsActivity;
import br.com.zennelio.delegates.dao.UserDao;
import br.com.zennelio.delegates.model.User;
import br.com.zennelio.delegates.util.SystemPreferences;
import br.fenronia.heineken.delegates.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @Before
    public void setUp() {
        TestSupport.api();
        // Clears the shared User so that no signed-in user carries over from an earlier test.
        User.removeInstance();
    }

    /** The licence as the screen shows it: styled text from the raw HTML, no markup left. */
    private static String assertShowsLicence(Activity activity) {
        String text = ((TextView) activity.findViewById(R.id.tv_terms)).getText().toString();
        assertTrue(text.startsWith("Termos de uso"));
        assertTrue(text.contains("1. Idade. O aplicativo é destinado apenas a maiores de 18 anos."));
        assertTrue(text.contains("6. Alterações."));
        // A '<' in the shown text would mean the HTML tags were displayed instead of converted.
        assertFalse(text.contains("<"));
        return text;
    }

    @Test
    public void confirmTermsDeclineCancelsAcceptStoresTheChoice() {
        ConfirmTermsActivity declined = Robolectric.buildActivity(ConfirmTermsActivity.class).setup().get();
        assertShowsLicence(declined);
        declined.findViewById(R.id.terms_button_not_accept).performClick();
        assertTrue(declined.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).getResultCode());
        // Declining must not set the accepted flag; the accept case below then turns it on.
        assertFalse(new SystemPreferences(declined).isTermsAccepted());

        ConfirmTermsActivity accepted = Robolectric.buildActivity(ConfirmTermsActivity.class).setup().get();
        accepted.findViewById(R.id.terms_button_accept).performClick();
        assertTrue(accepted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());
        assertTrue(new SystemPreferences(accepted).isTermsAccepted());
    }

    @Test
    public void profileMenuOpensReadOnlyTerms() {
        User user = User.getInstance();
        user.setId(42);
        user.setName("Ana Souza");
        user.setPoints(0);
        // System.nanoTime in the address gives each run its own e-mail before the user is saved.
        user.setEmail("terms" + System.nanoTime() + "@teste.com.br");
        UserDao.getInstance().save(user);

        MainNavScreenActivity main = Robolectric.buildActivity(MainNavScreenActivity.class).setup().get();
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.menu_terms));
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_terms));
        // Robolectric records the launched activity but does not start it, so the test builds
        // ShowTermsActivity itself from this intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowTermsActivity.class.getName(), next.getComponent().getClassName());

        ShowTermsActivity terms = Robolectric.buildActivity(ShowTermsActivity.class, next).setup().get();
        assertShowsLicence(terms);
        // The read-only screen has no accept or decline buttons, so both lookups give null.
        assertNull(terms.findViewById(R.id.terms_button_accept));
        assertNull(terms.findViewById(R.id.terms_button_not_accept));
    }
}
