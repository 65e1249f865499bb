package br.com.zennelio.delegates.client.callback;

import br.com.zennelio.delegates.client.response.UserRegister;
import br.com.zennelio.delegates.manager.ManagerError;

/**
 * Callback to be implemented when an user registers
 */
public interface UsersRegisterCallback {

    /**
     * Success operation
     *
     * @param authToken Token of the new session, from the AUTH-TOKEN header, or null without one
     * @param userRegister User data
     */
    void onSuccess(String authToken, UserRegister userRegister);

    /**
     * Fail operation
     *
     * @param managerError Error in the operation execution
     */
    void onError(ManagerError managerError);
}
