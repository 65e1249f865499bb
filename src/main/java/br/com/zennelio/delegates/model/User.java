/*
 * Stored profile of the signed-in account, mapped by ORMLite to the user table and also kept as a
 * process-wide singleton. getInstance loads that singleton from the first UserDao row or creates
 * an empty one, and UserManager fills it from server responses and saves it. Dates are kept as
 * epoch-millisecond Longs and gender as its one-letter id, with the accessors converting both
 * ways.
 */
package br.com.zennelio.delegates.model;

import br.com.zennelio.delegates.dao.UserDao;
import br.com.zennelio.delegates.util.CalendarUtil;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;

@DatabaseTable(tableName = "user")
public class User extends ModelBase {

    /**
     * Cached shared instance; null means the next getInstance call reloads it.
     */
    private static User mInstance;

    @DatabaseField(id = true, columnName = "id")
    private Integer mId;

    @DatabaseField(columnName = "address_area")
    private String mAddressArea;

    @DatabaseField(columnName = "address_number")
    private String mAddressNumber;

    @DatabaseField(columnName = "address_street")
    private String mAddressStreet;

    @DatabaseField(columnName = "address_comp")
    private String mAddressComp;

    /**
     * Epoch milliseconds, or null when no date is set.
     */
    @DatabaseField(columnName = "birth_date")
    private Long mBirthDate;

    @DatabaseField(columnName = "last_checkin_date")
    private Long mLastCheckinDate;

    @DatabaseField(columnName = "city")
    private String mCity;

    @DatabaseField(columnName = "email")
    private String mEmail;

    @DatabaseField(columnName = "name")
    private String mName;

    @DatabaseField(columnName = "phone1")
    private String mPhone1;

    @DatabaseField(columnName = "phone2")
    private String mPhone2;

    @DatabaseField(columnName = "rg")
    private String mRg;

    @DatabaseField(columnName = "cpf")
    private String mCpf;

    @DatabaseField(columnName = "auth_token")
    private String mAuthToken;

    @DatabaseField(columnName = "state")
    private String mState;

    @DatabaseField(columnName = "zipcode")
    private String mZipcode;

    /**
     * Stored as raw bytes through ORMLite's BYTE_ARRAY type.
     */
    @DatabaseField(columnName = "photo", dataType = DataType.BYTE_ARRAY)
    private byte[] mPhoto;

    @DatabaseField(columnName = "points")
    private Integer mPoints;

    /**
     * Holds Gender.id, "M" or "F", or null when unset.
     */
    @DatabaseField(columnName = "gender")
    private String mGender;

    /**
     * Primitive, so it defaults to false and never reads as null.
     */
    @DatabaseField(columnName = "contact_option")
    private boolean mContactOption;

    public enum Gender {
        MALE("M"),
        FEMALE("F");

        public final String id;

        Gender(String id) {
            this.id = id;
        }

        /**
         * Linear search by id; a null or unknown id returns null, since equals(null) is false.
         */
        public static Gender getSexById(String id) {
            for (Gender gender : Gender.values()) {
                if (gender.id.equals(id)) {
                    return gender;
                }
            }

            return null;
        }
    }

    /**
     * Loads the first UserDao row, and if the table is empty creates a fresh unsaved User whose
     * new-record flag is still true. Later calls return the same object until removeInstance.
     */
    public static synchronized User getInstance() {
        if (mInstance == null) {
            mInstance = UserDao.getInstance().getFirst();
        }
        if (mInstance == null) {
            mInstance = new User();
        }
        return mInstance;
    }

    /**
     * Drops only the cached object; the row stays, so the next getInstance reads it back.
     */
    public static void removeInstance() {
        mInstance = null;
    }

    /**
     * Requires an id and a non-empty email; the auth token is not checked.
     */
    public boolean isLogged() {
        return getId() != null && getEmail() != null && !getEmail().isEmpty();
    }

    @Override
    public Object getIdentifier() {
        return getId();
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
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

    public String getAuthToken() {
        return mAuthToken;
    }

    public void setAuthToken(String authToken) {
        this.mAuthToken = authToken;
    }

    public byte[] getPhoto() {
        return mPhoto;
    }

    public void setPhoto(byte[] photo) {
        this.mPhoto = photo;
    }

    public Integer getPoints() {
        return mPoints;
    }

    public void setPoints(Integer points) {
        this.mPoints = points;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getAddressArea() {
        return mAddressArea;
    }

    public void setAddressArea(String addressArea) {
        mAddressArea = addressArea;
    }

    public String getZipcode() {
        return mZipcode;
    }

    public void setZipcode(String zipcode) {
        mZipcode = zipcode;
    }

    public String getAddressNumber() {
        return mAddressNumber;
    }

    public void setAddressNumber(String addressNumber) {
        mAddressNumber = addressNumber;
    }

    public String getAddressStreet() {
        return mAddressStreet;
    }

    public void setAddressStreet(String addressStreet) {
        mAddressStreet = addressStreet;
    }

    public String getAddressComp() {
        return mAddressComp;
    }

    public void setAddressComp(String addressComp) {
        mAddressComp = addressComp;
    }

    public String getPhone1() {
        return mPhone1;
    }

    public void setPhone1(String phone) {
        mPhone1 = phone;
    }

    public String getPhone2() {
        return mPhone2;
    }

    public void setPhone2(String phone) {
        mPhone2 = phone;
    }

    public Calendar getBirthDate() {
        return CalendarUtil.fromMillis(mBirthDate);
    }

    /**
     * Null clears the value; otherwise only the Calendar's millisecond instant is kept, not its
     * time zone, and setBirthDate works the same way.
     */
    public void setLastCheckinDate(Calendar lastCheckInDate) {
        mLastCheckinDate = lastCheckInDate == null ? null : lastCheckInDate.getTimeInMillis();
    }

    public Calendar getLastCheckinDate() {
        return CalendarUtil.fromMillis(mLastCheckinDate);
    }

    public void setBirthDate(Calendar birthDate) {
        mBirthDate = birthDate == null ? null : birthDate.getTimeInMillis();
    }

    public String getRg() {
        return mRg;
    }

    public void setRg(String rg) {
        mRg = rg;
    }

    public String getCpf() {
        return mCpf;
    }

    public void setCpf(String cpf) {
        mCpf = cpf;
    }

    /**
     * Decodes the stored id on each call; null or an unrecognized value gives null.
     */
    public Gender getGender() {
        return Gender.getSexById(mGender);
    }

    /**
     * Reads sex.id, so sex must not be null.
     */
    public void setGender(Gender sex) {
        mGender = sex.id;
    }

    public boolean isContactOption() {
        return mContactOption;
    }

    public void setContactOption(boolean contactOption) {
        mContactOption = contactOption;
    }
}
