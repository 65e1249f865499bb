/*
 * Plain bean for the signed-in user, with a long id that starts at 0 and a name and e-mail that
 * start null. It has no behaviour and, unlike the survey classes, is not Serializable.
 */
package br.com.zennelio.delegates.pojos;

/**
 * The signed-in user as SystemPreferences keeps it: only id, name and e-mail.
 */
public class User {

    private long mId;

    private String mName;

    private String mEmail;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }
}
