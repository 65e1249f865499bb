// Stand-in for the Facebook SDK's GraphUser: a signed-in account's id, name and e-mail ("email" in asMap()).
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here, while the SDK's GraphUser is an interface over a graph object.
 */
public class GraphUser {
    private final Map<String, Object> map = new HashMap<>();

    public GraphUser(String id, String name, String email) {
        map.put("id", id);
        map.put("name", name);
        map.put("email", email);
    }

    public String getId() { return (String) map.get("id"); }

    public String getName() { return (String) map.get("name"); }

    public Map<String, Object> asMap() { return map; }
}
