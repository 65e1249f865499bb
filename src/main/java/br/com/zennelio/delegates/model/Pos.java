/*
 * ORMLite-mapped point of sale. Its primary key is the server id assigned by the caller rather
 * than generated by the database, so setId must run before the row is created. Coordinates are
 * primitives and read as 0.0 until set. The visit date is stored as a nullable epoch-millisecond
 * Long and converted to and from Calendar only in its accessors. Every field has a Serializable
 * type, so the whole object can be serialized.
 */
package br.com.zennelio.delegates.model;

import br.com.zennelio.delegates.util.CalendarUtil;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A point of sale (bar), keyed by the server id. The table holds the visit history; search results
 * are not stored. It is Serializable so it can travel as the "extra_pos" extra.
 */
@DatabaseTable(tableName = "pos")
public class Pos extends ModelBase implements Serializable {

    /**
     * Primary key, so ORMLite keeps one row per server id.
     */
    @DatabaseField(id = true, columnName = "id")
    private Integer mId;

    @DatabaseField(columnName = "name")
    private String mName;

    @DatabaseField(columnName = "address")
    private String mAddress;

    @DatabaseField(columnName = "address_area")
    private String mAddressArea;

    @DatabaseField(columnName = "city")
    private String mCity;

    @DatabaseField(columnName = "state")
    private String mState;

    @DatabaseField(columnName = "latitude")
    private double mLatitude;

    @DatabaseField(columnName = "longitude")
    private double mLongitude;

    /**
     * Kept as epoch milliseconds, like User's dates, and null means unset.
     */
    @DatabaseField(columnName = "visit_date")
    private Long mVisitDate;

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

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public void setAddressArea(String addressArea) {
        this.mAddressArea = addressArea;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        this.mState = state;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public Calendar getVisitDate() {
        // The stored value is an immutable Long, so changing the returned Calendar never changes
        // the stored date.
        return CalendarUtil.fromMillis(mVisitDate);
    }

    /**
     * Passing null clears the stored date.
     */
    public void setVisitDate(Calendar visitDate) {
        // Keeps only the instant: a Calendar at 1000 ms past the epoch stores 1000L, and its time
        // zone is not kept.
        mVisitDate = visitDate == null ? null : visitDate.getTimeInMillis();
    }
}
