package br.com.zennelio.delegates.client.callback;

import br.com.zennelio.delegates.client.response.UserResponse;
import br.com.zennelio.delegates.manager.ManagerError;

/**
 * Callback to be implemented when an user logs in
 */
public interface LoginCallback {

    /**
     * Success operation
     *
     * @param userResponse User data
     * @param authToken Token of the new session, from the AUTH-TOKEN header
     */
    void onSuccess(UserResponse userResponse, String authToken);

    /**
     * Fail operation
     *
     * @param managerError Error in the operation execution
     */
    void onError(ManagerError managerError);
}
