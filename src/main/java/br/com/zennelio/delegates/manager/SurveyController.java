package br.com.zennelio.delegates.manager;

import br.com.zennelio.delegates.client.response.SurveyQuestion;
import br.com.zennelio.delegates.client.response.SurveyQuestionOption;
import br.com.zennelio.delegates.client.response.SurveyResponse;
import br.com.zennelio.delegates.pojos.Question;
import br.com.zennelio.delegates.pojos.QuestionOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the survey questions sorted by order, together with the answers given so far. A question
 * with a parent is visible only while the parent's answer is one of its triggers.
 */
public class SurveyController {
	private ArrayList<Question> mQuestions = new ArrayList<Question>();
	private HashMap<Question, QuestionOption> mQuestionsAnswers = new HashMap<Question, QuestionOption>();

	private int surveryId;
	private int surveyAnswerId;
	private int posId;

	public SurveyController(SurveyResponse surveyResponse, int posId) {
		prepareQuestion(surveyResponse);
		this.posId = posId;
	}


	/**
	 * Retorno um map com as answers
	 * @return
	 */
	public HashMap<Question, QuestionOption> getQuestionsAnswers() {
		return mQuestionsAnswers;
	}

	/**
	 * qtde de perguntas respondidas, mais a que está sendo exibida no momento
	 * @return
	 */
	public int getCount(){
		// For example, two answered questions give a count of 3.
		return mQuestionsAnswers.size() + 1;
	}

	/**
	 * Retorna a pergunta valida na posicao informada
	 * Siginifica que se uma pergunta especificar um trigger e esse trigger ainda
	 * nao foi respondido, ela nao sera exibida
	 *
	 * Ao retornar uma pergunta ela deverá chamar answerQuestion para adicionar
	 * na lista de questoes respondidas
	 *
	 * @param position, posicao da pergunta entre as perguntas validas
	 * @return
	 */
	public Question getQuestion(int position){

		// Starts at -1 so that the first visible question gets position 0.
		int totalQuestions = -1;
		for (Question question:mQuestions) {

			//se tiver parentId, verifica se a resposta esta nos triggers
			int parentId = question.getParentId();
			// A parentId of 0 marks a top-level question, which is always visible.
			if (parentId != 0){

				Question parentQuestion = getQuestionById(parentId);
				// An unknown parentId yields a null parent, and the lookup for null finds no
				// answer, so the question stays hidden.
				QuestionOption answer = getAnswer(parentQuestion);

				//parent ainda nao foi respondido
				if (answer == null){
					continue;
				}

				//aqui tem o answer, verifica se a valor do answer esta no trigger
				if (!question.getTriggers().contains(answer.getId())){
					continue;
				}
			}

			totalQuestions++;

			//eh a pergunta a ser pesquisada
			if (totalQuestions == position){
				return question;
			}

		}

		//nao deu pra pegar questao
		return null;
	}

	public int getSurveryId() {
		return surveryId;
	}

	public int getPosId() {
		return posId;
	}	
	
	public int getSurveyAnswerId() {
		return surveyAnswerId;
	}

	public QuestionOption getAnswer(Question question){
		return mQuestionsAnswers.get(question);
	}

	/**
	 * Mantem somente as respostas que tem questoes validas, ou seja, dependendo da resposta anterior
	 * varios ramos de questoes podem ser exibidas, se uma resposta mudar os valores das proximas
	 * questoes sao limpos determinado pela ordem das questoes
	 * @param question
	 * @param answer
	 */
	public void answerQuestion(Question question, QuestionOption answer){

		boolean foundQuestion = false;

		//varre as questoes mantendo somente questoes anteriores a
		//pergunta que está sendo respondida
		for (Question q1:mQuestions){

			// The answered question and every later one lose their answers, and the sub-choices
			// that their branch answers gave, because a changed answer can change which later
			// branches are visible.
			if (q1.equals(question)){
				foundQuestion = true;
			}

			//limpa a atual e as subsequentes
			if (foundQuestion) {
                mQuestionsAnswers.remove(q1);
                q1.setSubChoice(0);
            }

		}

		// Prepara o id da pergunta de nivel um que foi respondida para
		// ser passado para a API como subtype 'question_id'
		for (Map.Entry<Question, QuestionOption> q : mQuestionsAnswers.entrySet()) {
			Question parentQuestion = q.getKey();
			if (parentQuestion.getId() == question.getParentId()) {
				parentQuestion.setSubChoice(answer.getId());
				break;
			}
		}

		// Stored after clearing, so this answer survives the cleanup above.
		mQuestionsAnswers.put(question, answer);

	}

	private void prepareQuestion(SurveyResponse surveyResponse) {

		surveryId = surveyResponse.survey_id;
		surveyAnswerId = surveyResponse.survey_answer_id;
		SurveyQuestion[] questions = surveyResponse.questions;

		for (SurveyQuestion q : questions) {

			Question question = new Question();
			question.setId(q.question_id);
			question.setParentId(q.question_parent);
			question.setOrder(q.question_seq);
			question.setText(q.question_stem);
            question.setImageUrl(q.image_url);

			ArrayList<QuestionOption> questionOptions = new ArrayList<QuestionOption>();
			for (SurveyQuestionOption o : q.options) {
				QuestionOption qo = new QuestionOption();
				// The option id is its sequence number; triggers and the submitted choice both
				// refer to it.
				qo.setId(o.sequence);
				qo.setText(o.text);
				qo.setSubText(o.subtext);
				questionOptions.add(qo);
			}
			question.setQuestionOptions(questionOptions);

            if (q.trigger_values != null) {
                // trigger_values is a comma-separated list of integers. For example, "1,3" gives
                // [1, 3]. parseInt throws on any piece that is not a plain integer, including one
                // with spaces.
                String[] triggers = q.trigger_values.split(",");
                ArrayList<Integer> _trigers = new ArrayList<Integer>();
                for (String t : triggers) {
                    _trigers.add(Integer.parseInt(t));
                }
                question.setTriggers(_trigers);
            }

			mQuestions.add(question);
		}

		//ordenar pela propriedade Order
		Collections.sort(mQuestions, new Comparator<Question>() {
			@Override
			public int compare(Question lhs, Question rhs) {
				// Sorts ascending by order, so answerQuestion's "later questions" follow this
				// sequence.
				return lhs.getOrder() - rhs.getOrder();
			}
		});
	}

	private Question getQuestionById(int questionId) {
		Question check = null;
		for (Question question : mQuestions) {
			if (question.getId() == questionId) {
				check = question;		
				break;
			}
		}
		return check;
	}

}
