/*
 * Carries the user fields sent to the API, as public strings apart from the integer contact
 * option.
 */
package br.com.zennelio.delegates.client.param;

public class UserParam {

    public String login;
    public String name;
    public String sex;
    public String birth_date;

    public String address_street_1;
    public String address_number;
    public String address_street_2;
    public String address_area;
    public String city;
    public String state;
    public String zip_code;

    public String phone1;
    public String phone2;
    public String email;
    /**
     * A primitive int, so it is zero when never set.
     */
    public int contact_option;
    public String cpf;
    public String rg;

}
