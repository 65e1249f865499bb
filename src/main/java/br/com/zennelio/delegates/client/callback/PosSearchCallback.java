package br.com.zennelio.delegates.client.callback;

import br.com.zennelio.delegates.client.response.PointOfSale;
import br.com.zennelio.delegates.manager.ManagerError;

/**
 * Callback to be implemented when searching for the nearest stores
 */
public interface PosSearchCallback {

    /**
     * Success operation
     *
     * @param pointOfSale Array of nearest stores
     */
    void onSuccess(PointOfSale[] pointOfSale);

    /**
     * Fail operation
     *
     * @param managerError Error in the operation execution
     */
    void onError(ManagerError managerError);
}
