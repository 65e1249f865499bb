/*
 * Describes one store; both the nearest-store and visit-history callbacks receive it, so it
 * carries a distance and a visit date.
 */
package br.com.zennelio.delegates.client.response;

public class PointOfSale {

    public int pos_id;
    public String name;
    public String address;
    public String address_area;
    public String city;
    public String state;
    public int type_code;
    public String type_description;
    public double latitude;
    public double longitude;
    public double distance;
    public String visit_date;
}
