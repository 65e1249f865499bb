/*
 * Tests the points and rewards screens. The points result shows the points earned and the total,
 * opens the badges screen and offers the first reward the total can buy. The rewards page shows
 * cached rewards first and then the API's list, works out the balance after a redeem and sends the
 * redeem to the web. It also reloads the balance when the main screen comes back. The numbers come
 * from the test API: rewards of 2000, 800, 300 and 1200 points (the last out of stock), and the
 * maria account holding 350 points. text reads a TextView by id, starting from either an activity
 * or a view.
 */
package br.com.zennelio.delegates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import br.com.zennelio.delegates.activity.BadgesActivity;
import br.com.zennelio.delegates.activity.ConfirmRedeemRewardsActivity;
import br.com.zennelio.delegates.activity.MainNavScreenActivity;
import br.com.zennelio.delegates.activity.QuestionsPointsActivity;
import br.com.zennelio.delegates.adapter.MainNavScreenAdapter;
import br.com.zennelio.delegates.dao.RewardDao;
import br.com.zennelio.delegates.model.Badge;
import br.com.zennelio.delegates.model.QuestionPoints;
import br.com.zennelio.delegates.model.Reward;
import br.com.zennelio.delegates.model.User;
import br.fenronia.heineken.delegates.R;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointsRewardsTest {

    @Before
    public void setUp() {
        TestSupport.api();
        User.removeInstance();
    }

    @Test
    public void pointsResultOffersFirstAffordableRewardAndShowsBadges() throws Exception {
        // The screen reads this object from the "QuestionPoints" extra: 150 earned and 350 in
        // total.
        QuestionPoints points = new QuestionPoints();
        points.setAcquiredPoints(150);
        points.setTotalPoints(350);
        Badge badge = new Badge();
        badge.setName("Primeira Rodada");
        points.setBadges(Collections.singletonList(badge));
        QuestionsPointsActivity activity = Robolectric.buildActivity(QuestionsPointsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuestionsPointsActivity.class).putExtra("QuestionPoints", points)).setup().get();
        assertEquals("150", text(activity, R.id.question_point_text_points_acquired));
        assertEquals("350", text(activity, R.id.question_point_text_user_points));

        // The badges screen is started during setup, with no click, and receives the badge list in
        // its Intent.
        Intent badges = shadowOf(activity).getNextStartedActivity();
        assertEquals(BadgesActivity.class.getName(), badges.getComponent().getClassName());
        BadgesActivity badgesScreen = Robolectric.buildActivity(BadgesActivity.class, badges).setup().get();
        assertEquals("Primeira Rodada", text(badgesScreen, R.id.tv_name));

        // The API lists 2000, 800, 300 and 1200 (out of stock) points: 300 is the first within 350.
        View block = activity.findViewById(R.id.question_point_layout_reward);
        // The reward block stays hidden until the API's rewards arrive.
        TestSupport.idleUntil(() -> block.getVisibility() == View.VISIBLE);
        // 2000 and 800 are over the 350 total, so the 300-point reward is offered.
        assertEquals("Copo Exclusivo", text(activity, R.id.question_point_text_reward_name));
        assertEquals("300pts", text(activity, R.id.question_point_btn_reward_redeem));
        activity.findViewById(R.id.question_point_btn_reward_redeem).performClick();
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmRedeemRewardsActivity.class.getName(), confirm.getComponent().getClassName());
        // The reward id goes in IE_REWARD_ID; the default of 0 would mean the extra is missing.
        assertEquals(1, confirm.getIntExtra(ConfirmRedeemRewardsActivity.IE_REWARD_ID, 0));
    }

    @Test
    public void rewardsPageShowsCacheThenApiAndRedeemsOnTheWeb() throws Exception {
        // Maria is only read here: the redeem itself happens on the web and spends no points.
        TestSupport.login("maria@teste.com.br", "segredo1");
        // A cached reward with the same id 1 as the API's 300-point reward, but with a stock of 1
        // and no image.
        Reward cached = new Reward();
        cached.setId(1);
        cached.setName("Copo (guardado)");
        cached.setAmount(1);
        cached.setPoints(300);
        RewardDao.getInstance().create(cached);
        // The cached reward has no stored image; its redeem screen still opens.
        Intent cachedDetails = new Intent(RuntimeEnvironment.getApplication(), ConfirmRedeemRewardsActivity.class)
                .putExtra(ConfirmRedeemRewardsActivity.IE_REWARD_ID, 1);
        // The redeem screen loads the reward from the cache by its id.
        Activity cachedConfirm = Robolectric.buildActivity(ConfirmRedeemRewardsActivity.class, cachedDetails).setup().get();
        assertEquals("Copo (guardado)", text(cachedConfirm, R.id.tv_reward_name));

        MainNavScreenActivity activity = Robolectric.buildActivity(MainNavScreenActivity.class).setup().get();
        // The profile page loads the balance that the rewards page and the redeem screen show.
        TestSupport.idleUntil(() -> Integer.valueOf(350).equals(User.getInstance().getPoints()));
        activity.findViewById(R.id.ib_rewards).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main_nav);
        // As on the map page, getItem(2) must return the fragment already shown, since its view is
        // read.
        View page = ((MainNavScreenAdapter) pager.getAdapter()).getItem(2).getView();
        GridView grid = (GridView) page.findViewById(R.id.gv_items);
        assertEquals("350", text(page, R.id.tv_points));
        // Before the API answers, the grid holds only the one cached reward.
        assertEquals(1, grid.getAdapter().getCount());
        // Its card shows, with no image stored.
        assertEquals("Copo (guardado)", text(grid.getAdapter().getView(0, null, grid), R.id.tv_item_name));

        // Waits until the API's four rewards replace the cached list.
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 4);
        View copo = grid.getAdapter().getView(2, null, grid); // after 2000 and 800, before 1200 (none left)
        // The API's stock of 25 replaces the cached stock of 1.
        assertEquals("Estoque: 25", text(copo, R.id.tv_item_amount));
        // Enabled because 300 points fit within the 350 balance.
        assertTrue(copo.findViewById(R.id.bt_item_details).isEnabled());
        copo.findViewById(R.id.bt_item_details).performClick();

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, details.getIntExtra(ConfirmRedeemRewardsActivity.IE_REWARD_ID, 0));
        ConfirmRedeemRewardsActivity confirm = Robolectric.buildActivity(ConfirmRedeemRewardsActivity.class, details).setup().get();
        // The balance after the redeem is worked out on screen: 350 − 300 = 50.
        assertEquals("Após o resgate, seu saldo será de 50 pontos.", text(confirm, R.id.tv_points_info));
        confirm.findViewById(R.id.bt_redeem).performClick();
        // Redeeming only shows an alert; no API call spends points.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Para concluir o resgate, entre no site de prêmios.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the alert opens URL_REDEEM in a browser with ACTION_VIEW.
        Intent browser = shadowOf(confirm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(ConfirmRedeemRewardsActivity.URL_REDEEM), browser.getData());
    }

    @Test
    public void rewardsPageReloadsPointsWhenTheMainScreenComesBack() throws Exception {
        // A new account starts with 0 points, as the next assert checks.
        String email = TestSupport.signUpAndLogin("premios", "Rui Premios", "senha123");
        ActivityController<MainNavScreenActivity> controller = Robolectric.buildActivity(MainNavScreenActivity.class).setup();
        controller.get().findViewById(R.id.ib_rewards).performClick();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.vp_main_nav);
        View page = ((MainNavScreenAdapter) pager.getAdapter()).getItem(2).getView();
        GridView grid = (GridView) page.findViewById(R.id.gv_items);
        // The adapter may not exist yet, so the null check comes before the count.
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        assertEquals("0", text(page, R.id.tv_points));

        // A rating raises the balance on the API while the main screen is left; coming back shows it.
        controller.pause();
        // Changes the test API's data directly: each user has a "profile" JSON with the email and
        // an int "points" field, and only this account's points become 450.
        for (Object user : (List<?>) TestSupport.field(TestSupport.api(), "users")) {
            if (email.equals(((JsonObject) TestSupport.field(user, "profile")).get("email").getAsString())) {
                Field points = user.getClass().getDeclaredField("points");
                points.setAccessible(true);
                points.setInt(user, 450);
            }
        }
        // Resuming makes the page fetch the balance again.
        controller.resume();
        TestSupport.idleUntil(() -> "450".equals(text(page, R.id.tv_points)));
        // Card 1 is the 800-point reward: 800 − 450 = 350 still missing.
        assertEquals("Faltam 350 pts", text(grid.getAdapter().getView(1, null, grid), R.id.tv_item_info));
    }

    private static String text(Object root, int id) {
        // Anything that is not an Activity is cast to View.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
