package br.com.zennelio.delegates.client.callback;

import br.com.zennelio.delegates.manager.ManagerError;

/**
 * Callback to be implemented when sending multiple requests
 */
public interface ClientCallback {

    /**
     * Success operation
     */
    void onSuccess();

    /**
     * Fail operation
     *
     * @param managerError Error in the operation execution
     */
    void onError(ManagerError managerError);
}
