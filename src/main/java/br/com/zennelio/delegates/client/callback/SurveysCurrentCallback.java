package br.com.zennelio.delegates.client.callback;

import br.com.zennelio.delegates.client.response.SurveyResponse;
import br.com.zennelio.delegates.manager.ManagerError;

/**
 * Callback to be implemented when getting a new survey
 */
public interface SurveysCurrentCallback {

    /**
     * Success operation
     *
     * @param surveyResponse Survey data, with the questions
     */
    void onSuccess(SurveyResponse surveyResponse);

    /**
     * Fail operation
     *
     * @param managerError Error in the operation execution
     */
    void onError(ManagerError managerError);
}
