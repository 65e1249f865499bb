/*
 * Holds the result of answering a survey: points gained in total and per kind, balance, ranking
 * and badges.
 */
package br.com.zennelio.delegates.client.response;

public class SurveySend {

    public int survey_answer_id;
    public int points_gained;
    public int points_gained_badges;
    public int points_gained_survey;
    public int balance;
    public int ranking_position;
    public BadgeResponse[] badges;

}
