/*
 * ORMLite entity for the badges table, keyed by id, with a name, description and two image URLs.
 * It is Serializable while ModelBase is not, so Java deserialization runs ModelBase's constructor
 * and resets the new-record flag to true.
 */
package br.com.zennelio.delegates.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "badges")
public class Badge extends ModelBase implements Serializable {
    @DatabaseField(id = true, columnName = "id")
    private Integer mId;

    @DatabaseField(columnName = "name")
    private String mName;

    @DatabaseField(columnName = "description")
    private String mDescription;

    @DatabaseField(columnName = "thumb_url")
    private String mThumbUrl;

    @DatabaseField(columnName = "image_url")
    private String mImageUrl;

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

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public void setThumbUrl(String mThumbUrl) {
        this.mThumbUrl = mThumbUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    /**
     * Overloads rather than overrides equals(Object), so collections and calls typed as Object
     * never reach it; two null ids count as equal, and badge must not be null.
     */
    public boolean equals(Badge badge) {
        return badge.getId() == null ? getId() == null : badge.getId().equals(getId());
    }
}
