package br.com.zennelio.delegates.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import br.com.zennelio.delegates.util.SystemLog;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thin wrapper over FlurryAgent. Every call is skipped when FLURRY_ENABLED is false, and each
 * event is also written to SystemLog.
 */
public class AnalyticsFlurry {
  private static final boolean FLURRY_ENABLED = true;
  private static final String META_DATA = "com.flurry.ApiKey";

  /**
   * Starts Flurry analytics
   * 
   * @param context The context of the start
   */
  public static void start(Context context) {
    if (FLURRY_ENABLED) {
      try {
        // The API key is read from the manifest meta-data entry "com.flurry.ApiKey". If the
        // package lookup fails, the error is logged and no session starts.
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
            context.getPackageName(), PackageManager.GET_META_DATA);
        String apiKey = ai.metaData.getString(META_DATA);
        FlurryAgent.onStartSession(context, apiKey);
      } catch (PackageManager.NameNotFoundException e) {
        SystemLog.log(e);
      }
    }
  }

  /**
   * Checks if {@link AnalyticsFlurry#FLURRY_ENABLED} is active
   * 
   * @return Return if {@link AnalyticsFlurry#FLURRY_ENABLED} is active or not
   */
  public static boolean isAnalyticsEnabled() {
    return FLURRY_ENABLED;
  }

  /**
   * Ends Flurry analytics
   * 
   * @param context The context of the end
   */
  public static void end(Context context) {
    if (FLURRY_ENABLED)
      FlurryAgent.onEndSession(context);
  }

  /**
   * Sends an Event to Analytics
   * 
   * @param event The event, {@link Analytics.Event}
   */
  public static void send(Analytics.Event event) {
    // With no params, Java picks this overload over the varargs one, so the event is logged
    // without a parameter map.
    if (FLURRY_ENABLED) {
      log("send", event, null);
      FlurryAgent.logEvent(event.getName());
    }
  }

  /**
   * Sends an Event to Analytics
   * 
   * @param event The event, {@link Analytics.Event}
   * @param params The parameters package in groups of two, where the first
   *          represents the name of the parameter and the second, the value
   */
  public static void send(Analytics.Event event, String... params) {
    if (FLURRY_ENABLED) {
      HashMap<String, String> parameters = getMap(params);

      log("send", event, parameters);
      FlurryAgent.logEvent(event.getName(), parameters);
    }
  }

  /**
   * Starts the time {@link Analytics.Event}
   * 
   * @param event The event, {@link Analytics.Event}
   */
  public static void startEvent(Analytics.Event event) {
    if (FLURRY_ENABLED) {
      log("startEvent", event, null);
      // true marks the event as timed. It stays open until endEvent is called with the same name.
      FlurryAgent.logEvent(event.getName(), true);
    }
  }

  /**
   * Starts the time {@link Analytics.Event}
   * 
   * @param event The event, {@link Analytics.Event}
   * @param params The parameters package in groups of two, where the first
   *          represents the name of the parameter and the second, the value
   */
  public static void startEvent(Analytics.Event event, String... params) {
    if (FLURRY_ENABLED) {
      HashMap<String, String> parameters = getMap(params);

      log("startEvent", event, parameters);
      FlurryAgent.logEvent(event.getName(), parameters, true);
    }
  }

  /**
   * Ends the time {@link Analytics.Event}
   * 
   * @param event The event, {@link Analytics.Event}
   */
  public static void endEvent(Analytics.Event event) {
    if (FLURRY_ENABLED) {
      log("endEvent", event, null);
      FlurryAgent.endTimedEvent(event.getName());
    }
  }

  /**
   * Ends the time {@link Analytics.Event}
   * 
   * @param event The event, {@link Analytics.Event}
   * @param params The parameters package in groups of two, where the first
   *          represents the name of the parameter and the second, the value
   */
  public static void endEvent(Analytics.Event event, String... params) {
    if (FLURRY_ENABLED) {
      HashMap<String, String> parameters = getMap(params);

      log("endEvent", event, parameters);
      FlurryAgent.endTimedEvent(event.getName(), parameters);
    }
  }

  /**
   * Builds a {@link HashMap} String and String from a group of String
   * 
   * @param keyValue The group of strings
   * @return The {@link HashMap} representation of group of strings
   */
  public static HashMap<String, String> getMap(String... keyValue) {
    HashMap<String, String> parameters = new HashMap<>();

    // Params must come in name/value pairs: ("State", "RJ") gives {State=RJ}. An odd count reads
    // past the array end and throws, a repeated name keeps the last value, and no params give an
    // empty map.
    for (int i = 0; i < keyValue.length; i += 2)
      parameters.put(keyValue[i], keyValue[i + 1]);

    return parameters;
  }

  /**
   * Writes the call as a readable line, e.g. Analytics.send("Rating > State", {"State":"RJ"}).
   * Names and maps are JSON-encoded, and a null map is left out.
   */
  private static void log(String method, Analytics.Event event, Map<String, String> parameters) {
    List<String> params = new ArrayList<String>();
    StringBuilder comand = new StringBuilder();

    comand.append("Analytics.").append(method).append("(");
    if (event != null)
      params.add(new Gson().toJson(event.getName()));

    if (parameters != null)
      params.add(new Gson().toJson(parameters));

    comand.append(TextUtils.join(", ", params)).append(")");

    SystemLog.info(comand.toString());
  }
}
