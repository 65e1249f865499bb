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
     * @param pointsOfSale Array of visited stores
     */
    void onSuccess(int total, int pageIndex, PointOfSale[] pointsOfSale, BadgeResponse[] badges);

    /**
     * Fail operation
     *
     * @param managerError Error in the operation execution
     */
    void onError(ManagerError managerError);
}
