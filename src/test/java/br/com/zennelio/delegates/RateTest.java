/*
 * Drives the bar-rating flow end to end under Robolectric: each test signs up a fresh user against
 * the API replacement, opens the questions screen for a bar id, and then taps answer cards,
 * attaches a photo, finishes or backs out. The helpers reach the page on screen through the outer
 * pager's adapter, and they find the answer cards inside that page by tag, so each assertion reads
 * what the user currently sees. Outcomes are checked on screen (the next activity and the points)
 * and on the server side through serverAnswer. serverAnswer matches the stored answer by the email
 * that logIn records, so logIn must run first.
 */
package br.com.zennelio.delegates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.zennelio.delegates.activity.PosQuestionsActivity;
import br.com.zennelio.delegates.activity.QuestionsPointsActivity;
import br.com.zennelio.delegates.dao.UserDao;
import br.com.zennelio.delegates.model.Pos;
import br.com.zennelio.delegates.model.QuestionPoints;
import br.com.zennelio.delegates.model.User;
import br.fenronia.heineken.delegates.R;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateTest {

    /**
     * Email of the user created in logIn. serverAnswer uses it to pick this test's answer out of
     * every answer the API replacement holds.
     */
    private String mEmail;

    /**
     * Calls TestSupport.api() and drops the cached User before signing up, so the logged-in user
     * is a new one. The 150-point totals below depend on starting from a user who has never rated.
     */
    @Before
    public void logIn() throws Exception {
        TestSupport.api();
        User.removeInstance();
        mEmail = TestSupport.signUpAndLogin("rate", "Rita Avalia", "senha123");
    }

    @Test
    @Config(qualifiers = "xhdpi") // the cards overlap by 300 px, so the pager needs a phone's width
    public void answersBranchCommentAndPhotoGivePoints() throws Exception {
        PosQuestionsActivity activity = open(1);
        assertEquals("Como você avalia o atendimento?", question(activity));
        // Swiping shrinks the current card and grows the next one.
        ViewPager answers = answers(activity);
        // Before any drag, position 1 is the current card at full scale and its neighbour at
        // position 2 waits at 0.7. tapCard relies on position 1 being the current item.
        assertEquals(1f, card(answers, 1).getScaleX(), 0.001f);
        assertEquals(0.7f, card(answers, 2).getScaleY(), 0.001f);
        // Dragging left by an eighth of the width scales both cards partway without settling the
        // page. Dragging back the same distance and ending the drag returns to position 1, so the
        // taps below still hit the card the comment names.
        answers.beginFakeDrag();
        answers.fakeDragBy(-answers.getWidth() / 8f);
        assertTrue(card(answers, 1).getScaleX() < 1f && card(answers, 2).getScaleX() > 0.7f);
        answers.fakeDragBy(answers.getWidth() / 8f);
        answers.endFakeDrag();
        // The middle cards: "Bom", then "Mais ou menos", which opens the branch question.
        tapCard(activity);
        assertEquals("A cerveja estava gelada?", question(activity));
        tapCard(activity);
        assertEquals("O que deixou a cerveja menos gelada?", question(activity));
        // Three more taps answer the branch question and the last two questions, for five answers
        // in all. The outer pager then sits on the finish page.
        tapCard(activity);
        tapCard(activity);
        tapCard(activity);

        // page() now returns the finish page, because the outer pager has moved past the last
        // question.
        View last = page(activity).getView();
        ((EditText) last.findViewById(R.id.pos_rate_finish_edit_comment)).setText("Chope ótimo");
        last.findViewById(R.id.pos_rate_finish_btn_photo).performClick();
        // Item 0 of the photo chooser starts a capture intent carrying EXTRA_OUTPUT. The next test
        // uses item 1, which returns a picked file as the result's data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.idle();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // No camera runs under the shadow, so a real JPEG is written to the path the app asked for
        // before RESULT_OK is reported. Without it, the output URI would point at nothing.
        writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        last.findViewById(R.id.pos_rate_finish_btn_finish).performClick();

        // Finishing talks to the API asynchronously. peek waits without consuming, so
        // getNextStartedActivity on the next line still finds the intent.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionsPointsActivity.class.getName(), next.getComponent().getClassName());
        // QuestionPoints travels as a Serializable extra under this key; RewardRulesTest builds
        // the points screen with the same extra.
        QuestionPoints points = (QuestionPoints) next.getSerializableExtra("QuestionPoints");
        // Four answers and the branch answer at 20 points each, plus the first-rating badge's 50.
        assertEquals(150, points.getAcquiredPoints());
        // Total equals acquired only because the user started at zero. The stored user's points
        // must agree with the screen's figure.
        assertEquals(150, points.getTotalPoints());
        assertEquals(Integer.valueOf(150), UserDao.getInstance().getFirst().getPoints());
        assertTrue(activity.isFinishing());
        assertEquals("answered", serverAnswer("state"));
        assertEquals("Chope ótimo", serverAnswer("comment"));
        // The photo reaches the stored answer after the state and comment, so the test waits for
        // it instead of asserting at once.
        TestSupport.idleUntil(() -> serverAnswer("photo") != null);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void cameraBackedOutAfterGalleryPickSendsWithoutPhoto() throws Exception {
        // Five taps reach the finish page for bar 2 as well.
        PosQuestionsActivity activity = open(2);
        for (int i = 0; i < 5; i++) {
            tapCard(activity);
        }
        View last = page(activity).getView();
        Button photo = (Button) last.findViewById(R.id.pos_rate_finish_btn_photo);
        // The gallery file exists before the chooser opens, so its file URI can be handed back as
        // the pick result.
        File picked = writeJpeg(File.createTempFile("picked", ".jpg"));
        photo.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A successful pick shows as the left compound drawable on the photo button.
        assertNotNull(photo.getCompoundDrawables()[0]);
        photo.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.idle();
        // Choosing the camera afterwards and cancelling it drops the earlier gallery pick as well.
        // The drawable is cleared, and finishing sends no photo.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(photo.getCompoundDrawables()[0]);
        last.findViewById(R.id.pos_rate_finish_btn_finish).performClick();

        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(QuestionsPointsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("answered", serverAnswer("state"));
        assertNull(serverAnswer("photo"));
    }

    @Test
    public void backAsksThenCancelsOnTheApi() throws Exception {
        // Declining the confirmation keeps the rating open on the server ("open"). Confirming
        // cancels it there and then closes the screen.
        PosQuestionsActivity activity = open(2);
        activity.onBackPressed();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja mesmo cancelar esta avaliação?", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(activity.isFinishing());
        assertEquals("open", serverAnswer("state"));

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity finishes only after the cancel has gone through, so the state is read once
        // finishing is seen.
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals("cancelled", serverAnswer("state"));
    }

    @Test
    public void unknownBarShowsErrorAndCloses() throws Exception {
        // Bar id 99 is not known to the API replacement. The error dialog appears after the
        // asynchronous load, so the test waits for it, and the neutral button closes the screen.
        PosQuestionsActivity activity = Robolectric.buildActivity(PosQuestionsActivity.class, rate(99)).setup().get();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Este bar não está cadastrado.", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds the launch intent with a Pos extra under "extra_pos". Only the id changes between
     * tests; the name is fixed.
     */
    private static Intent rate(int posId) {
        Pos pos = new Pos();
        pos.setId(posId);
        pos.setName("Bar do Alemão Paulista");
        return new Intent(RuntimeEnvironment.getApplication(), PosQuestionsActivity.class).putExtra("extra_pos", pos);
    }

    /**
     * The outer pager gets its adapter only once the questions have loaded. The extra idle lets
     * the first page's views be created before tests query them.
     */
    private static PosQuestionsActivity open(int posId) throws Exception {
        PosQuestionsActivity activity = Robolectric.buildActivity(PosQuestionsActivity.class, rate(posId)).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pos_main_rate_viewpager);
        TestSupport.idleUntil(() -> pager.getAdapter() != null);
        TestSupport.idle();
        return activity;
    }

    /**
     * Asks the outer pager's adapter, via instantiateItem at the current position, for the
     * fragment on screen; the helpers below read its view.
     */
    private static Fragment page(PosQuestionsActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pos_main_rate_viewpager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static String question(PosQuestionsActivity activity) {
        return ((TextView) page(activity).getView().findViewById(R.id.pos_rate_text_question)).getText().toString();
    }

    private static ViewPager answers(PosQuestionsActivity activity) {
        return (ViewPager) page(activity).getView().findViewById(R.id.pos_rate_pager);
    }

    /**
     * Answer pages are tagged "pager_view" plus their position. The scaled, clickable view is the
     * custom layout inside that page.
     */
    private static View card(ViewPager answers, int position) {
        return answers.findViewWithTag("pager_view" + position).findViewById(R.id.rate_card_pager_custom_layout);
    }

    /**
     * Taps the current card and checks that its inner layout is marked selected at once. It then
     * idles so the page change triggered by the answer runs before the next call.
     */
    private static void tapCard(PosQuestionsActivity activity) {
        ViewPager answers = answers(activity);
        View card = card(answers, answers.getCurrentItem());
        card.performClick();
        assertTrue(card.findViewById(R.id.rate_card_layout).isSelected());
        TestSupport.idle();
    }

    /**
     * Compresses an 80 by 60 ARGB bitmap to JPEG at quality 90 into the file and returns that
     * file, so the call can be used inline.
     */
    private static File writeJpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A field of this user's latest survey answer, as the API replacement stored it. */
    private Object serverAnswer(String field) throws Exception {
        Object found = null;
        for (Object answer : ((Map<?, ?>) TestSupport.field(TestSupport.api(), "answers")).values()) {
            if (mEmail.equals(((JsonObject) TestSupport.field(TestSupport.field(answer, "user"), "profile")).get("email").getAsString())) {
                found = answer;
            }
        }
        return TestSupport.field(found, field);
    }
}
