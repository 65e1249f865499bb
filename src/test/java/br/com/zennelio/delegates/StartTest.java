/*
 * Covers first launch and database setup: the start screen asks the user's age before anything
 * else. Yes opens the promo screen and finishes, while No shows a refusal whose button closes the
 * app without storing a user. A separate test feeds DBHelper.install a stream that fails partway
 * and checks that no file is left behind.
 */
package br.com.zennelio.delegates;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import br.com.zennelio.delegates.activity.PromoActivity;
import br.com.zennelio.delegates.activity.StartAppActivity;
import br.com.zennelio.delegates.database.DBHelper;
import br.com.zennelio.delegates.database.DatabaseManager;
import br.com.zennelio.delegates.dao.UserDao;

import com.crashlytics.android.Crashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchAsksAgeAndYesOpensPromo() {
        // Application startup has already created the DatabaseManager and started Crashlytics
        // before any activity is built.
        assertNotNull(DatabaseManager.getInstance());
        assertTrue(Crashlytics.isStarted());
        StartAppActivity activity = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Você tem 18 anos ou mais?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void databaseCopyThatFailsPartwayLeavesNoFileSoTheNextStartInstallsAgain() {
        Context context = RuntimeEnvironment.getApplication();
        // Returns 4096 zero bytes and then throws on the next read, the way a full disk would.
        InputStream diskFull = new InputStream() {
            private int mRead;

            @Override
            public int read() throws IOException {
                if (mRead++ < 4096) {
                    return 0;
                }
                throw new IOException("No space left on device");
            }
        };
        // After the failed copy, exists reports no file under that name, so a later start would
        // find nothing and install again.
        DBHelper.install(context, diskFull, "partial.db");
        assertFalse(DBHelper.exists(context, "partial.db"));
    }

    @Test
    public void noShowsRefusalAndCloses() {
        StartAppActivity activity = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Este aplicativo é só para maiores de 18 anos.", shadowOf(refusal).getMessage().toString());
        refusal.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Refusing leaves no user stored.
        assertEquals(null, UserDao.getInstance().getFirst());
    }
}
