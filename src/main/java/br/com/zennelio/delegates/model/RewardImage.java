/*
 * ORMLite entity for the reward_images table that links an image base URL to a reward through
 * reward_id and builds size-specific file URLs from it.
 */
package br.com.zennelio.delegates.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "reward_images")
public class RewardImage extends ModelBase {

    public enum Size {

        SMALL("small"),
        MEDIUM("medium"),
        LARGE("large");

        public final String suffix;

        Size(String suffix) {
            this.suffix = suffix;
        }
    }

    /**
     * ORMLite creates rows through this no-argument constructor.
     */
    public RewardImage() {
    }

    @DatabaseField(id = true, columnName = "id")
    private Integer mId;

    @DatabaseField(columnName = "url")
    private String mUrl;

    @DatabaseField(columnName = "reward_id")
    private Integer mRewardId;


    /**
     * Appends an underscore, the size suffix and .png: url "img/r1" with MEDIUM gives
     * "img/r1_medium.png", and a null url gives "null_medium.png".
     */
    public String getImageUrl(Size size) {
        return String.format("%s_%s.png", mUrl, size.suffix);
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

    public Integer getRewardId() {
        return mRewardId;
    }

    public void setRewardId(Integer id) {
        this.mRewardId = id;
    }


    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

}
