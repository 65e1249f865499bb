/*
 * Bundles one survey submission; the answers list starts empty, so callers can append directly.
 */
package br.com.zennelio.delegates.client.param;

import java.util.ArrayList;

public class SurveyParam {

    public int survey_answer_id;
    public int survey_id;
    public String comment;
    public String client_version;
    public int pos_id;
    public ArrayList<SurveyAnswerParam> answers = new ArrayList<SurveyAnswerParam>();

}
