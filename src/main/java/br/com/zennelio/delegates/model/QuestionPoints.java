/*
 * Serializable holder for a valuation's id, its total and acquired points, and a list of badges.
 */
package br.com.zennelio.delegates.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionPoints implements Serializable {
    /**
     * Key string, equal to the class's simple name.
     */
    public static final String EXTRA = "QuestionPoints";

    private int mValuationId;

    private int mTotalPoints;

    private int mAcquiredPoints;

    /**
     * Starts as an empty list, but setBadges can replace it with any list, including null.
     */
    private List<Badge> mBadges = new ArrayList<>();

    public int getValuationId() {
        return mValuationId;
    }

    public void setValuationId(int mValuationId) {
        this.mValuationId = mValuationId;
    }

    public int getTotalPoints() {
        return mTotalPoints;
    }

    public void setTotalPoints(int mTotalPoints) {
        this.mTotalPoints = mTotalPoints;
    }

    public int getAcquiredPoints() {
        return mAcquiredPoints;
    }

    public void setAcquiredPoints(int mAcquiredPoints) {
        this.mAcquiredPoints = mAcquiredPoints;
    }

    public List<Badge> getBadges() {
        return mBadges;
    }

    public void setBadges(List<Badge> mBadges) {
        this.mBadges = mBadges;
    }
}
