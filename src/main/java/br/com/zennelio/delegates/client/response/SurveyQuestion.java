/*
 * Describes one survey question with its order, type, parent question and trigger values, plus its
 * answer options.
 */
package br.com.zennelio.delegates.client.response;

public class SurveyQuestion {

    public int question_id;
    public int question_seq;
    public String question_stem;
    public String image_url;
    public String question_type;
    public int question_parent;
    public String trigger_values;
    public SurveyQuestionOption[] options;

}
