package br.com.zennelio.delegates.client.callback;

import br.com.zennelio.delegates.client.response.SurveySend;
import br.com.zennelio.delegates.manager.ManagerError;

/**
 * Callback to be implemented when answering a survey
 */
public interface SurveysSendCallback {

    /**
     * Success operation
     *
     * @param response Response of the answer
     */
    void onSuccess(SurveySend response);

    /**
     * Fail operation
     *
     * @param managerError Error in the operation execution
     */
    void onError(ManagerError managerError);
}
