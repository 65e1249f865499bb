/*
 * Holds the user data returned after registering; user_id is boxed, so it may be null.
 */
package br.com.zennelio.delegates.client.response;

public class UserRegister {

    public Integer user_id;
    public String name;
    public String email;
    public int contact_option;
    public String password;

}
