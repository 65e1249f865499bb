package br.com.zennelio.delegates.client.callback;

import br.com.zennelio.delegates.client.response.BadgeResponse;
import br.com.zennelio.delegates.client.response.PointOfSale;
import br.com.zennelio.delegates.manager.ManagerError;

/**
 * Callback to be implemented when getting the user visit history
 */
public interface UserHistoryCallback {

    /**
     * Success operation
     *
     * @param ranking The user's ranking position
     * @param totalPoints The user's total points
     * @param pointsOfSale Array of visited stores
     */
    void onSuccess(int ranking, int totalPoints, PointOfSale[] pointsOfSale, BadgeResponse[] badges);

    /**
     * Fail operation
     *
     * @param managerError Error in the operation execution
     */
    void onError(ManagerError managerError);
}
