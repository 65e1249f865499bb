/*
 * Serializable state for one answer card: its id, two lines of text and whether it is the chosen
 * one. mSelected starts false, and nothing in this class keeps only one option of a question
 * selected.
 */
package br.com.zennelio.delegates.pojos;

import java.io.Serializable;

/**
 * One answer card of a question. The id is the option's sequence number, which the triggers of
 * branch questions and the submitted choice refer to.
 */
public class QuestionOption implements Serializable {

    private int mId;

    private String mText;

    private String mSubText;

    /**
     * Whether this card is the chosen answer; drawn full size and marked.
     */
    private boolean mSelected;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public String getSubText() {
        return mSubText;
    }

    public void setSubText(String subText) {
        this.mSubText = subText;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }
}
