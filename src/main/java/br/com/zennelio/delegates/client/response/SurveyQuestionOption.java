/*
 * Holds one answer option of a survey question: its sequence and texts.
 */
package br.com.zennelio.delegates.client.response;

public class SurveyQuestionOption {

    public int sequence;
    public String text;
    public String subtext;

}
