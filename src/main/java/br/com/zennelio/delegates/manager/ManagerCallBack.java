package br.com.zennelio.delegates.manager;

/**
 * {@link br.com.zennelio.delegates.manager.ManagerCallBack}
 *
 * <p>
 * Class to represent the handler from Manager Methods
 * </p>
 */
public interface ManagerCallBack {

    /**
     * fromServer is false when the result was read from the local cache rather than received from
     * the server.
     */
    void onSuccess(Object result, boolean fromServer);

    void onError(ManagerError error);

}
