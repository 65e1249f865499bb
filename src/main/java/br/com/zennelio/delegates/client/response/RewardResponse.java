/*
 * Describes one reward; images starts as an empty list, so it is non-null unless reassigned.
 */
package br.com.zennelio.delegates.client.response;

import java.util.ArrayList;

public class RewardResponse {

    public int reward_id;
    public String name;
    public int points;
    public ArrayList<String> images = new ArrayList<String>();
    public int stock_amount;

}
