/*
 * Holds one survey answer, defaulting to a choice-type question without a sub-choice.
 */
package br.com.zennelio.delegates.client.param;

public class SurveyAnswerParam {

    public int question_id;
    public String question_type = "CHOICE";
    public int choice;
    public String sub_question_type;
    public Integer sub_choice = null;

}
