package br.com.zennelio.delegates.client.callback;

import br.com.zennelio.delegates.client.response.RewardResponse;
import br.com.zennelio.delegates.manager.ManagerError;

/**
 * Callback to be implemented when getting the list of rewards
 */
public interface RewardCallback {

    /**
     * Success operation
     *
     * @param rewards List of rewards found in the API
     */
    void onSuccess(RewardResponse[] rewards);

    /**
     * Fail operation
     *
     * @param managerError Error in the operation execution
     */
    void onError(ManagerError managerError);
}
