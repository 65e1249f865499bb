// Stand-in for Flurry's analytics agent: keeps the sessions and events it is given, in order, for a caller to read.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class FlurryAgent {
    public static final class Event {
        public final String name;
        public final Map<String, String> parameters;
        public final boolean timed;
        public final boolean end;

        Event(String name, Map<String, String> parameters, boolean timed, boolean end) {
            this.name = name;
            this.parameters = parameters == null ? Collections.emptyMap() : parameters;
            this.timed = timed;
            this.end = end;
        }
    }

    private static final List<String> sessions = new ArrayList<>();
    private static final List<Event> events = new ArrayList<>();
    private static int activeSessions;

    /**
     * The key is only stored, while Flurry starts a session that reports to its servers.
     */
    public static synchronized void onStartSession(Context context, String apiKey) {
        sessions.add(apiKey);
        activeSessions++;
    }

    public static synchronized void onEndSession(Context context) { activeSessions--; }

    public static void logEvent(String name) { add(name, null, false, false); }

    public static void logEvent(String name, Map<String, String> parameters) { add(name, parameters, false, false); }

    public static void logEvent(String name, boolean timed) { add(name, null, timed, false); }

    public static void logEvent(String name, Map<String, String> parameters, boolean timed) { add(name, parameters, timed, false); }

    /**
     * Only recorded as an entry with end set, while Flurry closes the timed event and reports its
     * duration.
     */
    public static void endTimedEvent(String name) { add(name, null, true, true); }

    public static void endTimedEvent(String name, Map<String, String> parameters) { add(name, parameters, true, true); }

    private static synchronized void add(String name, Map<String, String> parameters, boolean timed, boolean end) {
        events.add(new Event(name, parameters, timed, end));
    }

    public static synchronized List<Event> getEvents() { return new ArrayList<>(events); }

    public static synchronized List<String> getLoggedEvents() {
        return events.stream().filter(event -> !event.end).map(event -> event.name).collect(Collectors.toList());
    }

    public static synchronized List<String> getStartedSessions() { return new ArrayList<>(sessions); }

    public static synchronized int getActiveSessionCount() { return activeSessions; }

    public static synchronized void reset() {
        sessions.clear();
        events.clear();
        activeSessions = 0;
    }
}
