/*
 * Tests the survey controller's branching rules. A child question appears only after its parent
 * gets one of its trigger answers, and re-answering a question drops every answer given after it.
 * Display positions shift when the branch opens, so the helpers look questions up by id among the
 * visible positions before answering.
 */
package br.com.zennelio.delegates;

import br.com.zennelio.delegates.client.response.SurveyResponse;
import br.com.zennelio.delegates.manager.SurveyController;
import br.com.zennelio.delegates.pojos.Question;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SurveyRulesTest {

    // Given out of order: the controller sorts by question_seq. Question 30 branches from 20 on answers 2 or 3.
    private static final String SURVEY = "{survey_answer_id: 5, survey_id: 7, questions: ["
            + "{question_id: 40, question_seq: 4, question_parent: 0, options: [{sequence: 1}, {sequence: 2}]},"
            + "{question_id: 30, question_seq: 3, question_parent: 20, trigger_values: '2,3', options: [{sequence: 1}, {sequence: 2}]},"
            + "{question_id: 10, question_seq: 1, question_parent: 0, options: [{sequence: 1}, {sequence: 2}]},"
            + "{question_id: 20, question_seq: 2, question_parent: 0, options: [{sequence: 1}, {sequence: 2}, {sequence: 3}]}]}";

    private SurveyController mController;

    @Before
    public void setUp() {
        // Gson reads a string leniently, so the unquoted keys and the single-quoted trigger list
        // in SURVEY parse.
        mController = new SurveyController(new Gson().fromJson(SURVEY, SurveyResponse.class), 1);
    }

    @Test
    public void triggerAnswersOpenTheBranchQuestionAndOthersDoNot() {
        assertEquals(10, mController.getQuestion(0).getId());
        assertEquals(40, mController.getQuestion(2).getId());
        // The expected counts run one above the number of answered questions: 1 with none, 3 after
        // two answers, 5 after four.
        assertEquals(1, mController.getCount());

        answer(10, 1);
        answer(20, 1);
        assertEquals(40, mController.getQuestion(2).getId());
        // With the branch closed only three questions are shown, so position 3 gives null.
        assertNull(mController.getQuestion(3));
        assertEquals(3, mController.getCount());

        // Sequence 3 is in question 30's trigger list '2,3', so 30 is inserted at position 2 and
        // 40 moves to position 3.
        answer(20, 3);
        assertEquals(30, mController.getQuestion(2).getId());
        assertEquals(40, mController.getQuestion(3).getId());
        answer(20, 2);
        assertEquals(30, mController.getQuestion(2).getId());
    }

    @Test
    public void changingAnAnswerClearsTheLaterOnes() {
        Question q10 = byId(10), q20 = byId(20), q40 = byId(40);
        answer(10, 2);
        answer(20, 2);
        // Question 30 can only be looked up after question 20 gets a trigger answer; byId throws
        // while it is hidden.
        Question q30 = byId(30);
        answer(30, 1);
        answer(40, 2);
        assertEquals(5, mController.getCount());
        assertEquals(1, q20.getSubChoice());

        // Sequence 1 is not a trigger, so the branch closes and the answers to 30 and 40, both
        // given later, are dropped.
        answer(20, 1);
        assertEquals(3, mController.getCount());
        // The branch answer is gone, so no sub-choice is sent for question 20.
        assertEquals(0, q20.getSubChoice());
        assertNull(mController.getAnswer(q30));
        assertNull(mController.getAnswer(q40));
        assertEquals(2, mController.getAnswer(q10).getId());
        assertEquals(40, mController.getQuestion(2).getId());

        // Changing the first answer clears every later one, here question 20's.
        answer(10, 1);
        assertEquals(2, mController.getCount());
        assertNull(mController.getAnswer(q20));
        assertEquals(1, mController.getAnswer(q10).getId());
    }

    private void answer(int questionId, int sequence) {
        Question question = byId(questionId);
        // Sequences are 1-based, so sequence n takes list index n - 1; this relies on the options
        // keeping their JSON order.
        mController.answerQuestion(question, question.getQuestionOptions().get(sequence - 1));
    }

    private Question byId(int id) {
        // Five positions cover the four questions with the branch open; getQuestion gives null
        // past the last one, and those nulls are skipped.
        for (int i = 0; i < 5; i++) {
            Question q = mController.getQuestion(i);
            if (q != null && q.getId() == id) {
                return q;
            }
        }
        throw new AssertionError("question " + id + " not shown");
    }
}
