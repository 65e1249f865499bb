/*
 * Holds one badge's identifier, name, description and two image URLs.
 */
package br.com.zennelio.delegates.client.response;

public class BadgeResponse {

    public int badge_id;
    public String name;
    public String description;
    public String image_url;
    public String thumb_url;

}
