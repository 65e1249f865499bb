/*
 * Fetches the current survey for a point of sale and wraps it in a SurveyController. Later it
 * turns that controller's answers into a JSON request, sends it, starts the photo upload once the
 * answers are accepted, and updates the user's point balance from the reply. surveysSend depends
 * on a controller built by surveysCurrent, because it reads the survey, answer and point-of-sale
 * ids and the recorded answers from it. Both calls take the auth token from the User singleton at
 * the moment they are called.
 */
package br.com.zennelio.delegates.manager;

import android.content.Context;

import br.com.zennelio.delegates.client.HeinClient;
import br.com.zennelio.delegates.client.callback.SurveysCurrentCallback;
import br.com.zennelio.delegates.client.callback.SurveysSendCallback;
import br.com.zennelio.delegates.client.param.SurveyAnswerParam;
import br.com.zennelio.delegates.client.param.SurveyParam;
import br.com.zennelio.delegates.client.response.SurveyResponse;
import br.com.zennelio.delegates.client.response.SurveySend;
import br.com.zennelio.delegates.dao.UserDao;
import br.com.zennelio.delegates.model.Badge;
import br.com.zennelio.delegates.model.QuestionPoints;
import br.com.zennelio.delegates.model.User;
import br.com.zennelio.delegates.pojos.Question;
import br.com.zennelio.delegates.pojos.QuestionOption;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link br.com.zennelio.delegates.manager.SurveyManager}
 *
 * <p>
 * Manager class for getting the surveys information
 * </p>
 */
public class SurveyManager {

    /**
     * Gets the current survey
     *
     * @param context
     * @param posId
     * @param callBack
     */
    public static void surveysCurrent(Context context, final int posId, final ManagerCallBack callBack) {
        String authToken = User.getInstance().getAuthToken();
        HeinClient.surveysCurrent(context, authToken, posId, new SurveysCurrentCallback() {
            @Override
            public void onSuccess(SurveyResponse surveyResponse) {
                // posId comes from the caller, not from the response, and the controller keeps it
                // so that surveysSend can include it later.
                SurveyController surveyController = new SurveyController(surveyResponse, posId);
                callBack.onSuccess(surveyController, true);
            }


            @Override
            public void onError(ManagerError error) {
                callBack.onError(error);
            }
        });
    }

    /**
     * Sends the survey answers and the image using a callback
     *
     * @param context
     * @param surveyController
     * @param comment
     * @param imageEncoded
     * @param callBack
     */
    public static void surveysSend(final Context context, final SurveyController surveyController, String comment,
                                   final String imageEncoded, final ManagerCallBack callBack) {

        SurveyParam surveyParam = new SurveyParam();
        surveyParam.survey_id = surveyController.getSurveryId();
        surveyParam.survey_answer_id = surveyController.getSurveyAnswerId();
        surveyParam.pos_id = surveyController.getPosId();
        surveyParam.comment = comment;
        surveyParam.client_version = "10001";

        ArrayList<SurveyAnswerParam> answers = new ArrayList<SurveyAnswerParam>();

        HashMap<Question, QuestionOption> questionsAnswers = surveyController.getQuestionsAnswers();

        // HashMap iteration order is unspecified, so the answers array follows hash order, not
        // question order.
        for (Map.Entry<Question, QuestionOption> entry : questionsAnswers.entrySet()) {
            Question question = entry.getKey();

            //somente questoes com nivel zero teram respostas, questoes nivel um serao
            //envidadas como subChoice
            if (question.getParentId() != 0)
                continue;

            QuestionOption questionOption = entry.getValue();

            SurveyAnswerParam answerParam = new SurveyAnswerParam();
            answerParam.choice = questionOption.getId();
            answerParam.question_id = question.getId();
            // When the parent question 5 is answered with option 2 and its child is answered with
            // option 3, this produces one entry: question_id 5, choice 2, sub_choice 3,
            // sub_question_type "CHOICE". The child's own map entry is skipped above.
            if (question.getSubChoice() > 0) {
                answerParam.sub_choice = question.getSubChoice();
                answerParam.sub_question_type = "CHOICE";
            }

            answers.add(answerParam);
        }

        //converter solicitacao para json
        JsonObject rootObject = new JsonObject();

        // The resulting body has the form {"survey_answer": {...the SurveyParam fields...,
        // "answers": [...]}}, with the answers array placed inside the survey_answer object, not
        // at the root.
        JsonElement surveyJson = new Gson().toJsonTree(surveyParam);
        rootObject.add("survey_answer", surveyJson);

        JsonElement answersJson = new Gson().toJsonTree(answers);
        rootObject.getAsJsonObject("survey_answer").add("answers", answersJson);

        final String authToken = User.getInstance().getAuthToken();
        HeinClient.surveysSend(context, authToken, rootObject.toString(), surveyController.getSurveyAnswerId(), new SurveysSendCallback() {

            @Override
            public void onSuccess(SurveySend surveySend) {
                // The photo is sent only after the answers succeed, and under the same survey
                // answer id. Success is reported to the caller without waiting on this upload.
                HeinClient.sendSurveyPhoto(context, authToken, surveyController.getSurveyAnswerId(), imageEncoded);

                // processResponse has already set the balance and stored the user through UserDao.
                QuestionPoints questionPoints = processResponse(surveySend);
                User.getInstance().setPoints(questionPoints.getTotalPoints());

                callBack.onSuccess(questionPoints, true);
            }

            @Override
            public void onError(ManagerError error) {
                callBack.onError(error);
            }
        });
    }

    /**
     * It processes the response
     *
     * @param surveySend
     * @return
     */
    public static QuestionPoints processResponse(SurveySend surveySend) {
        // A null response gives an empty QuestionPoints, and the user is not updated.
        QuestionPoints questionPoints = new QuestionPoints();

        if (surveySend != null) {
            questionPoints.setValuationId(surveySend.survey_answer_id);
            questionPoints.setTotalPoints(surveySend.balance);
            questionPoints.setAcquiredPoints(surveySend.points_gained);

            // Tratar earnedBadges
            List<Badge> badges = new ArrayList<Badge>();

            // When the response has no badges, the badge list on QuestionPoints is left unset
            // instead of set to an empty list.
            if (surveySend.badges != null) {
                Badge b;
                for (int i = 0; i < surveySend.badges.length; i++) {
                    b = new Badge();
                    b.setId(surveySend.badges[i].badge_id);
                    b.setName(surveySend.badges[i].name);
                    b.setDescription(surveySend.badges[i].description);
                    b.setImageUrl(surveySend.badges[i].image_url);
                    b.setThumbUrl(surveySend.badges[i].thumb_url);

                    badges.add(b);
                }
                questionPoints.setBadges(badges);
            }

            User user = User.getInstance();
            user.setPoints(questionPoints.getTotalPoints());

            // Stores the new balance so it outlives the in-memory User singleton.
            UserDao.getInstance().update(user);

        }

        return questionPoints;
    }
}
