/*
 * Holds the user data given to the login and restore callbacks, with the same fields as the sent
 * user data plus operator types, last check-in and level.
 */
package br.com.zennelio.delegates.client.response;

public class UserResponse {

    public Integer user_id;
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
    public String login;
    public int contact_option;
    public String cpf;
    public String rg;
    public int operator_type1;
    public int operator_type2;
    public int operator_type;
    public String last_checkin;
    public int level;

    /**
     * Boxed, so unlike the int fields it can be null as well as true or false.
     */
    public Boolean new_user;

}
