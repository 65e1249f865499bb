/*
 * Downloads the user's history (total points, earned badges and visited points of sale) and copies
 * it into local storage, then tells the caller with a null result and fromServer true. Callers are
 * expected to reload from User and the DAOs. The badge and visit helpers each replace their whole
 * table.
 */
package br.com.zennelio.delegates.manager;

import android.content.Context;

import br.com.zennelio.delegates.client.HeinClient;
import br.com.zennelio.delegates.client.callback.UserHistoryCallback;
import br.com.zennelio.delegates.client.response.BadgeResponse;
import br.com.zennelio.delegates.client.response.PointOfSale;
import br.com.zennelio.delegates.dao.BadgeDao;
import br.com.zennelio.delegates.dao.PosDao;
import br.com.zennelio.delegates.dao.UserDao;
import br.com.zennelio.delegates.model.Badge;
import br.com.zennelio.delegates.model.Pos;
import br.com.zennelio.delegates.model.User;
import br.com.zennelio.delegates.util.CalendarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link br.com.zennelio.delegates.manager.UserHistoryManager}
 *
 * <p>
 * Manager class for retrieving the user history from the server
 * </p>
 */
public class UserHistoryManager {

    /**
     * Retrieve the history of the user using a callback and notifies the values for the controllers
     *
     * @param context
     * @param callback
     */
    public static void getHistory(Context context, final ManagerCallBack callback) {
        final String authToken = User.getInstance().getAuthToken();

        HeinClient.userHistory(context, authToken, new UserHistoryCallback() {
            @Override
            public void onSuccess(int ranking, int totalPoints, PointOfSale[] posResult, BadgeResponse[] badges) {
                // Recupera dados do usuário
                UserHistoryManager.updateTotalPoints(totalPoints);
                // The three updates run one after another before the callback, so the local data
                // is already refreshed when onSuccess fires.
                UserHistoryManager.updateBadges(badges);
                UserHistoryManager.updatePos(posResult);

                // There is no payload; the refreshed values live in User, BadgeDao and PosDao.
                callback.onSuccess(null, true);
            }

            @Override
            public void onError(ManagerError error) {
                callback.onError(error);
            }
        });
    }

    private static void updateTotalPoints(int totalPoints) {
        User user = User.getInstance();
        user.setPoints(totalPoints);
        UserDao.getInstance().save(user);
    }

    /**
     * Deletes and then batch-inserts, so an empty badge array leaves the table empty.
     */
    private static void updateBadges(BadgeResponse[] badges) {
        // Criando lista de insígnias
        List<Badge> badgesHistory = new ArrayList<Badge>();
        Badge badgeHistory;
        for (BadgeResponse badge : badges) {
            badgeHistory = new Badge();
            badgeHistory.setId(badge.badge_id);
            badgeHistory.setName(badge.name);
            badgeHistory.setDescription(badge.description);
            badgeHistory.setThumbUrl(badge.thumb_url);
            badgeHistory.setImageUrl(badge.image_url);
            badgesHistory.add(badgeHistory);
        }

        // Atualiza exibição de insígnias
        BadgeDao.getInstance().deleteAll();
        BadgeDao.getInstance().createBatch(badgesHistory);
    }

    private static void updatePos(PointOfSale[] posResult) {
        // Criando lista de POS visitados
        List<Pos> posList = new ArrayList<Pos>();

        for (PointOfSale p : posResult) {
            Pos pos = new Pos();
            pos.setId(p.pos_id);
            pos.setState(p.state);
            pos.setAddressArea(p.address_area);
            pos.setCity(p.city);
            pos.setAddress(p.address);
            pos.setName(p.name);
            pos.setLatitude(p.latitude);
            pos.setLongitude(p.longitude);
            // The pattern expects a year-month-day date, a literal T, the time, and a literal
            // trailing Z.
            pos.setVisitDate(CalendarUtil.dateStringToCalendar(p.visit_date, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
            posList.add(pos);
        }

        // Atualiza exibição de POS visitado
        PosDao.getInstance().deleteAll();
        // The table of visited points of sale is replaced completely, so visits that are missing
        // from the response disappear locally.
        PosDao.getInstance().createBatch(posList);
    }

}
