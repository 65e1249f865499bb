/*
 * Gives the app named static calls that map each user action to an Event constant and forward it
 * to AnalyticsFlurry. Some calls also pass a parameter name and value. Each Event holds the text
 * name that is actually logged, and AddressType supplies the text value for search events. The
 * rating timer relies on call order: startRatingTime opens the timed RATING_TIME event and
 * endRatingTime closes it.
 */
package br.com.zennelio.delegates.analytics;

public class Analytics {
  public static void sendFacebookRegistry() {
    AnalyticsFlurry.send(Event.USER_FACEBOOK_REGISTRY);
  }

  public static void sendEmailRegistry() {
    AnalyticsFlurry.send(Event.USER_EMAIL_REGISTRY);
  }

  public static void sendTotalRegistry() {
    AnalyticsFlurry.send(Event.USER_TOTAL_REGISTRY);
  }
  
  public static void sendTotalRating() {
    AnalyticsFlurry.send(Event.RATING_TOTAL);
  }
  
  public static void sendRatingPosPerState(String uf) {
    // The arguments are a name/value pair, so uf is logged under the "State" key.
    AnalyticsFlurry.send(Event.RATING_STATE, "State", uf);
  }

  public static void sendRatingPhoto() {
    AnalyticsFlurry.send(Event.RATING_PHOTO);
  }
  
  public static void sendRatingComment() {
    AnalyticsFlurry.send(Event.RATING_COMMENT);
  }
  
  public static void startRatingTime() {
    // Starts a timed event that stays open until endRatingTime ends the same RATING_TIME.
    AnalyticsFlurry.startEvent(Event.RATING_TIME);
  }
  
  public static void endRatingTime() {
    AnalyticsFlurry.endEvent(Event.RATING_TIME);
  }
  
  public static void sendRatingSearch(AddressType type) {
    // Logs the AddressType's text, such as "Rua" or "Bar", under the "Type" key.
    AnalyticsFlurry.send(Event.RATING_SEARCH, "Type", type.type);
  }
  
  public static void sendScoreTotal(int quantity) {
    // Sends one SCORE_TOTAL event per unit. A quantity of 3 logs three events, and zero or a
    // negative quantity logs none.
    for (int i = 0; i < quantity; i++)
      AnalyticsFlurry.send(Event.SCORE_TOTAL);
  }
  
  public static void sendScoreBadgesTotal(String badgesName) {
    AnalyticsFlurry.send(Event.SCORE_BADGES_TOTAL, "Name", badgesName);
  }

  public static void sendScoreRewardsTotal(String rewardsName) {
    AnalyticsFlurry.send(Event.REWARD_TOTAL, "Name", rewardsName);
  }

  /**
   * Each constant carries the text name that getName returns and that is sent as the event name.
   */
  public static enum Event {
    USER_FACEBOOK_REGISTRY("User > Facebook Registry"), USER_EMAIL_REGISTRY(
        "User > Email Registry"), USER_TOTAL_REGISTRY("User > Total Registry"), RATING_TOTAL(
        "Rating > Total"), RATING_STATE("Rating > State"), RATING_PHOTO("Rating > Photo"), RATING_COMMENT(
        "Rating > Comment"), RATING_TIME("Rating > Time"), RATING_SEARCH("Rating > Search"), 
        SCORE_TOTAL("Score > Total"), 
        SCORE_BADGES_TOTAL("Score > Badges > Total"),
        REWARD_TOTAL("Rewards > Total"), ;

    private String mName;

    private Event(String name) {
      mName = name;
    }

    public String getName() {
      return mName;
    }
  }
  
  /**
   * The type field holds the value logged for a rating search.
   */
  public static enum AddressType {
    STREET("Rua"),
    BAR("Bar");
    
    public final String type;

    AddressType(String type) {
      this.type = type;
    }
  }
}
