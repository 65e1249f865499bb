/*
 * Serializable holder for one survey question, its answer options and the branching data that
 * decides when it appears. The lists are concrete ArrayLists created per instance, so questions
 * never share option or trigger lists and the whole object stays Serializable. The setters replace
 * a list rather than copy it, and setTriggers needs a non-null list to keep triggers empty rather
 * than null.
 */
package br.com.zennelio.delegates.pojos;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One survey question. A parentId of 0 marks a top-level question; otherwise the question is shown
 * only while its parent's answer id is one of the triggers.
 */
public class Question implements Serializable {

    private int mId;

    private int mParentId;

    private int mOrder;

    private String mText;

    private String mImageUrl;

    /**
     * The getter hands out this live list, so options added through it belong to the question.
     */
    private ArrayList<QuestionOption> mQuestionOptions = new ArrayList<QuestionOption>();

    /**
     * Empty, not null, when the survey gives none, so a branch question without triggers is
     * never shown.
     */
    private ArrayList<Integer> mTriggers = new ArrayList<Integer>();

    /**
     * The answer id of the branch question answered below this one; 0 while there is none.
     */
    private int mSubChoice;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getParentId() {
        return mParentId;
    }

    public void setParentId(int parentId) {
        this.mParentId = parentId;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        this.mOrder = order;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public ArrayList<QuestionOption> getQuestionOptions() {
        return mQuestionOptions;
    }

    public void setQuestionOptions(ArrayList<QuestionOption> questionOptions) {
        this.mQuestionOptions = questionOptions;
    }

    public ArrayList<Integer> getTriggers() {
        return mTriggers;
    }

    public void setTriggers(ArrayList<Integer> triggers) {
        this.mTriggers = triggers;
    }

    public int getSubChoice() {
        return mSubChoice;
    }

    public void setSubChoice(int subChoice) {
        this.mSubChoice = subChoice;
    }
}
