/*
 * ORMLite entity for the rewards table, keyed by id, with a name, an amount and a points value.
 */
package br.com.zennelio.delegates.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "rewards")
public class Reward extends ModelBase {

    @DatabaseField(id = true, columnName = "id")
    private Integer mId;

    @DatabaseField(columnName = "name")
    private String mName;

    /**
     * Amount and points are boxed Integers, so either may be null and must be checked before
     * unboxing.
     */
    @DatabaseField(columnName = "amount")
    private Integer mAmount;

    @DatabaseField(columnName = "points")
    private Integer mPoints;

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

    public Integer getAmount() {
        return mAmount;
    }

    public void setAmount(Integer amount) {
        this.mAmount = amount;
    }

    public Integer getPoints() {
        return mPoints;
    }

    public void setPoints(Integer points) {
        this.mPoints = points;
    }

}
