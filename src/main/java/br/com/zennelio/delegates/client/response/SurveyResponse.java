/*
 * Holds a fetched survey: its answer and survey identifiers plus its questions.
 */
package br.com.zennelio.delegates.client.response;

public class SurveyResponse {

    public int survey_answer_id;
    public int survey_id;
    public SurveyQuestion[] questions;

}
