/*
 * Checks how rewards are ordered, how each grid card shows cost, stock and shortfall, and which
 * reward the points screen offers. reward() inserts rows straight through the DAOs, and the grid
 * adapter is driven by calling getView, sometimes with a recycled view. The points screen is
 * started with a QuestionPoints extra, and it loads its rewards from the API replacement that
 * setUp installs.
 */
package br.com.zennelio.delegates;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import br.com.zennelio.delegates.activity.QuestionsPointsActivity;
import br.com.zennelio.delegates.adapter.ShowRewardsGridAdapter;
import br.com.zennelio.delegates.dao.RewardDao;
import br.com.zennelio.delegates.dao.RewardImageDao;
import br.com.zennelio.delegates.model.QuestionPoints;
import br.com.zennelio.delegates.model.Reward;
import br.com.zennelio.delegates.model.RewardImage;
import br.fenronia.heineken.delegates.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RewardRulesTest {

    @Before
    public void setUp() {
        TestSupport.api();
    }

    @Test
    public void daoListsInStockByPointsThenOutOfStockByPoints() {
        reward(1, 0, 100);
        reward(2, 3, 50);
        reward(3, 1, 500);
        reward(4, 0, 900);
        reward(5, 7, 200);
        List<Integer> ids = new ArrayList<>();
        for (Reward r : RewardDao.getInstance().getAll()) {
            ids.add(r.getId());
        }
        // In-stock rewards come first, by points descending: 3 (500), 5 (200), 2 (50).
        // Out-of-stock rewards follow, also descending: 4 (900), 1 (100).
        assertEquals(Arrays.asList(3, 5, 2, 4, 1), ids);
    }

    @Test
    public void gridCardsShowShortfallStockAndOutOfStock() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // The balance is 300 throughout. dear costs more than that, enough costs exactly that,
        // none has no stock and free costs nothing.
        Reward dear = reward(1, 2, 500), enough = reward(2, 3, 300), none = reward(3, 0, 100), free = reward(4, 1, 0);
        ShowRewardsGridAdapter adapter = new ShowRewardsGridAdapter(activity, activity.getLayoutInflater(),
                Arrays.asList(dear, enough, none, free), 300);

        View card = adapter.getView(0, null, parent);
        assertEquals("Estoque: 2", TestSupport.text(card, R.id.tv_item_amount));
        // The shortfall is cost minus balance: 500 - 300 = 200. The details button is disabled
        // while the balance falls short.
        assertEquals("Faltam 200 pts", TestSupport.text(card, R.id.tv_item_info));
        assertEquals("500 pts", TestSupport.text(card, R.id.bt_item_details));
        assertFalse(card.findViewById(R.id.bt_item_details).isEnabled());

        // The card from position 0 is passed back as convertView, so the adapter must reset the
        // shortfall text and the button state it set there.
        card = adapter.getView(1, card, parent);
        assertEquals(View.INVISIBLE, card.findViewById(R.id.tv_item_info).getVisibility());
        // A cost equal to the balance (300 against 300) counts as affordable.
        assertTrue(card.findViewById(R.id.bt_item_details).isEnabled());

        // Out of stock: the out-of-stock button replaces details, whatever the points.
        card = adapter.getView(2, card, parent);
        assertEquals("Esgotado", TestSupport.text(card, R.id.tv_item_amount));
        assertEquals(View.GONE, card.findViewById(R.id.tv_item_info).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.bt_item_details).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.bt_item_details_out_of_stock).getVisibility());

        // Unknown points count as none, and a zero balance redeems nothing, not even a free reward.
        adapter = new ShowRewardsGridAdapter(activity, activity.getLayoutInflater(), Arrays.asList(enough, free), null);
        // With null points the shortfall is the full cost: 300 - 0 = 300.
        assertEquals("Faltam 300 pts", TestSupport.text(adapter.getView(0, null, parent), R.id.tv_item_info));
        assertFalse(adapter.getView(1, null, parent).findViewById(R.id.bt_item_details).isEnabled());
        // setPoints changes the balance on the same adapter, so views built afterwards use 600,
        // which covers the 300 cost.
        adapter.setPoints(600);
        assertTrue(adapter.getView(0, null, parent).findViewById(R.id.bt_item_details).isEnabled());
    }

    @Test
    public void pointsScreenOffersFirstAffordableRewardInListOrderElseNone() throws Exception {
        // The API's rewards in list order cost 2000, 800, 300 and 1200 (out of stock).
        QuestionsPointsActivity rich = pointsScreen(900);
        View block = rich.findViewById(R.id.question_point_layout_reward);
        TestSupport.idleUntil(() -> block.getVisibility() == View.VISIBLE);
        assertEquals("Camiseta Oficial", TestSupport.text(rich.getWindow().getDecorView(), R.id.question_point_text_reward_name));
        assertEquals("800pts", TestSupport.text(rich.getWindow().getDecorView(), R.id.question_point_btn_reward_redeem));

        // The DAO is emptied first, so waiting for four rows proves the second screen has reloaded
        // the list before the hidden block is checked. With 299 points nothing in stock is
        // affordable.
        RewardDao.getInstance().deleteAll();
        QuestionsPointsActivity poor = pointsScreen(299);
        TestSupport.idleUntil(() -> RewardDao.getInstance().getAll().size() == 4);
        assertEquals(View.GONE, poor.findViewById(R.id.question_point_layout_reward).getVisibility());
    }

    /**
     * Starts the points screen with only the total set on its QuestionPoints extra.
     */
    private static QuestionsPointsActivity pointsScreen(int total) {
        QuestionPoints points = new QuestionPoints();
        points.setTotalPoints(total);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionsPointsActivity.class).putExtra("QuestionPoints", points);
        return Robolectric.buildActivity(QuestionsPointsActivity.class, intent).setup().get();
    }

    /**
     * Stores a Reward and a RewardImage that shares its id and rewardId, so every reward created
     * here has an image row.
     */
    private static Reward reward(int id, int amount, int points) {
        Reward reward = new Reward();
        reward.setId(id);
        reward.setAmount(amount);
        reward.setPoints(points);
        RewardDao.getInstance().create(reward);
        RewardImage image = new RewardImage();
        image.setId(id);
        image.setRewardId(id);
        RewardImageDao.getInstance().create(image);
        return reward;
    }
}
