/*
 * Wraps a JSON REST API behind static methods that each start one asynchronous HTTP request and,
 * where a callback is given, report the outcome through it. Most calls follow the same path: check
 * connectivity, build a JSON StringEntity with a private helper, get a fresh AsyncHttpClient that
 * carries the API-TOKEN header and, when supplied, the user's AUTH-TOKEN, then parse the answer
 * with org.json and Gson inside the response handler. For callback methods, missing connectivity,
 * HTTP failures and parse failures all end in onError with a ManagerError, the last two built from
 * the raw response text. Login and registration return the AUTH-TOKEN response header, the same
 * header getClient sets from the token argument of authenticated calls. Nothing is shared between
 * calls except the constant base URL and API token.
 */
package br.com.zennelio.delegates.client;

import android.content.Context;

import br.com.zennelio.delegates.client.callback.ClientCallback;
import br.com.zennelio.delegates.client.callback.LoginCallback;
import br.com.zennelio.delegates.client.callback.PosSearchCallback;
import br.com.zennelio.delegates.client.callback.RewardCallback;
import br.com.zennelio.delegates.client.callback.SurveysCurrentCallback;
import br.com.zennelio.delegates.client.callback.SurveysSendCallback;
import br.com.zennelio.delegates.client.callback.UserHistoryCallback;
import br.com.zennelio.delegates.client.callback.UserResponseCallback;
import br.com.zennelio.delegates.client.callback.UsersRegisterCallback;
import br.com.zennelio.delegates.client.param.UserParam;
import br.com.zennelio.delegates.client.response.BadgeResponse;
import br.com.zennelio.delegates.client.response.PointOfSale;
import br.com.zennelio.delegates.client.response.RewardResponse;
import br.com.zennelio.delegates.client.response.SurveyResponse;
import br.com.zennelio.delegates.client.response.SurveySend;
import br.com.zennelio.delegates.client.response.UserRegister;
import br.com.zennelio.delegates.client.response.UserResponse;
import br.com.zennelio.delegates.manager.ManagerError;
import br.com.zennelio.delegates.util.AndroidUtils;
import br.com.zennelio.delegates.util.Logs;
import br.fenronia.heineken.delegates.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Has only static members and constant fields, and each request builds its own client, so calls do
 * not depend on the order in which they are made.
 */
public class HeinClient {

	/**
	 * The base address is read once, at class load, from the delegates.api.url system property,
	 * with a built-in default when the property is unset; every path below is appended to it, e.g.
	 * URL + "/login".
	 */
	private static final String URL = System.getProperty("delegates.api.url", "https://api.service.example/v1");
	/**
	 * getClient sends this as the API-TOKEN header on every request, whether or not a user token
	 * is also present.
	 */
	private static final String API_TOKEN = "YOUR_API_TOKEN";

	/**
	 * Each path constant is appended to URL and also passed to Logs.log as a tag, so a log entry
	 * names the endpoint it came from.
	 */
	private static final String PATH_LOGIN = "/login";
	private static final String PATH_LOGIN_FACEBOOK = "/login/facebook";
	private static final String PATH_LOGIN_INVALIDATE = "/login/invalidate";
	private static final String PATH_LOGIN_RECOVER_PASSWORD = "/login/recover/password";
	private static final String PATH_USER_REGISTER = "/user/register";
	private static final String PATH_USER_UPDATE = "/user/update";
	private static final String PATH_USER_CURRENT = "/user/current";
	private static final String PATH_USER_HISTORY = "/user/history";
	private static final String PATH_POS_SEARCH = "/pos/search";
	private static final String PATH_SURVEYS_CURRENT = "/surveys/current";
	/**
	 * The {id} placeholder is replaced with a survey id before use; e.g. surveyId 42 turns this
	 * into "/surveys/42".
	 */
	private static final String PATH_SURVEY = "/surveys/{id}";
	private static final String PATH_SURVEY_PHOTO = "/surveys/photo";
	private static final String PATH_REWARDS = "/rewards";

	/**
	 * Posts {"user":{"email":...,"password":...}} and reports the parsed user together with the
	 * session token. Success needs both a success status and an AUTH-TOKEN header; a success
	 * answer without that header is reported as an error carrying the response body.
	 */
	public static void login(final Context context, String login, String password, final LoginCallback callback) {
		// When offline, onError runs at once on the calling thread and no request is made; the
		// other request methods with this check behave the same way.
		if(!AndroidUtils.isConnected(context)) {
			callback.onError(getConnectionError(context));
			return;
		}

		String url = URL + PATH_LOGIN;
		StringEntity entity = getLoginEntity(login, password);
		getClient().post(context, url, entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// getHeader ignores case, so a server that sends Auth-Token still matches.
				String authToken = getHeader(headers, "AUTH-TOKEN");
				if(authToken != null) {
					String responseText = new String(responseBody);
					try {
						JSONObject responseJson = new JSONObject(responseText);
						// Gson maps the text of the user field onto UserResponse. A missing field
						// or malformed JSON throws here and goes to the catch below.
						UserResponse user = new Gson().fromJson(responseJson.getString("user"), UserResponse.class);

						callback.onSuccess(user, authToken);

					} catch (Exception e) {
						Logs.log(PATH_LOGIN, e);
						// The raw body goes into the ManagerError, so the error is derived from
						// whatever the server actually sent.
						callback.onError(new ManagerError(context, responseText));
					}
				} else {
					String responseText = new String(responseBody);
					Logs.log(PATH_LOGIN, responseText);
					callback.onError(new ManagerError(context, responseText));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the body can be null, for example when no response arrived at all,
				// and that null is passed on to ManagerError unchanged.
				String responseText = (responseBody != null) ? new String(responseBody) : null;
				Logs.log(PATH_LOGIN, responseText);
				callback.onError(new ManagerError(context, responseText));
			}

		});
	}

	/**
	 * Same flow as login, but posts the Facebook user id, token, name and email under user.
	 * Logging still uses the /login tag, so entries from both login flows share it.
	 */
	public static void loginFacebook(final Context context, String facebookUserId, String facebookAuthToken, String name, String email, final LoginCallback callback) {
		if(!AndroidUtils.isConnected(context)) {
			callback.onError(getConnectionError(context));
			return;
		}

		String url = URL + PATH_LOGIN_FACEBOOK;
		StringEntity entity = getLoginFacebookEntity(facebookUserId, facebookAuthToken, name, email);
		getClient().post(context, url, entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String authToken = getHeader(headers, "AUTH-TOKEN");
				if(authToken != null) {
					String responseText = new String(responseBody);
					try {
						JSONObject responseJson = new JSONObject(responseText);
						UserResponse user = new Gson().fromJson(responseJson.getString("user"), UserResponse.class);

						callback.onSuccess(user, authToken);

					} catch (Exception e) {
						Logs.log(PATH_LOGIN, e);
						callback.onError(new ManagerError(context, responseText));
					}
				} else {
					String responseText = new String(responseBody);
					Logs.log(PATH_LOGIN, responseText);
					callback.onError(new ManagerError(context, responseText));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				String responseText = (responseBody != null) ? new String(responseBody) : null;
				Logs.log(PATH_LOGIN, responseText);
				callback.onError(new ManagerError(context, responseText));
			}

		});
	}

	/**
	 * Only the status matters here: any success answer calls onSuccess without reading the body.
	 * The request body is a flat {"email": ...} object with no user wrapper.
	 */
	public static void loginReset(final Context context, String email, final ClientCallback callback) {
		if(!AndroidUtils.isConnected(context)) {
			callback.onError(getConnectionError(context));
			return;
		}

		String url = URL + PATH_LOGIN_RECOVER_PASSWORD;
		StringEntity entity = getLoginResetEntity(email);
		getClient().post(context, url, entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				callback.onSuccess();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				String responseText = (responseBody != null) ? new String(responseBody) : null;
				Logs.log(PATH_LOGIN_RECOVER_PASSWORD, responseText, error);
				callback.onError(new ManagerError(context, responseText));
			}

		});
	}

	/**
	 * Fire-and-forget: no connectivity check, no body and no callback. Both handler methods are
	 * empty, so the outcome is never reported or logged.
	 */
	public static void loginInvalidate(final Context context, String token) {
		String url = URL + PATH_LOGIN_INVALIDATE;
		getClient(token).post(context, url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * Uses TextHttpResponseHandler, so the body arrives already decoded as a String instead of raw
	 * bytes.
	 */
	public static void userRegister(final Context context, String name, String email, String password, boolean contactOption, final UsersRegisterCallback callback) {
		if(!AndroidUtils.isConnected(context)) {
			callback.onError(getConnectionError(context));
			return;
		}

		String url = URL + PATH_USER_REGISTER;
		StringEntity entity = getUsersRegisterEntity(name, email, password, contactOption);
		getClient().post(context, url, entity, "application/json", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Unlike login, a missing AUTH-TOKEN header is not an error here, and null is
				// passed to onSuccess as the token. The arguments go token first and user second,
				// the reverse of LoginCallback.
				String authToken = getHeader(headers, "AUTH-TOKEN");

				try {
					JSONObject responseJson = new JSONObject(responseString);
					UserRegister user = new Gson().fromJson(responseJson.getString("user"), UserRegister.class);

					callback.onSuccess(authToken,user);

				} catch (Exception e) {
					Logs.log(PATH_USER_REGISTER, e);
					callback.onError(new ManagerError(context, responseString));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logs.log(PATH_USER_REGISTER, responseString, throwable);
				callback.onError(new ManagerError(context, responseString));
			}
		});
	}

	/**
	 * Sends a PUT, authenticated by authToken, with the UserParam serialized under user, and
	 * reports the updated user read from the response's user field.
	 */
	public static void userUpdate(final Context context, final String authToken, final UserParam userParam, final UserResponseCallback callback) {
		if(!AndroidUtils.isConnected(context)) {
			callback.onError(getConnectionError(context));
			return;
		}

		String url = URL + PATH_USER_UPDATE;
		StringEntity entity = getUsersUpdateEntity(userParam);

		getClient(authToken).put(context, url,entity, "application/json", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				try {
					JSONObject responseJson = new JSONObject(responseString);
					UserResponse user = new Gson().fromJson(responseJson.getString("user"), UserResponse.class);

					callback.onSuccess(user);

				} catch (Exception e) {
					Logs.log(PATH_USER_UPDATE, e);
					callback.onError(new ManagerError(context, responseString));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logs.log(PATH_USER_UPDATE, responseString, throwable);
				callback.onError(new ManagerError(context, responseString));
			}
		});
	}

	/**
	 * A GET with no body: the token alone identifies the user, and the response's user field is
	 * mapped onto UserResponse.
	 */
	public static void userCurrent(final Context context, String token, final UserResponseCallback callback) {
		if(!AndroidUtils.isConnected(context)) {
			callback.onError(getConnectionError(context));
			return;
		}
		String url = URL + PATH_USER_CURRENT;

		getClient(token).get(context, url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject responseJson = new JSONObject(responseString);
					UserResponse user = new Gson().fromJson(responseJson.getString("user"), UserResponse.class);

					callback.onSuccess(user);

				} catch (Exception e) {
					Logs.log(PATH_USER_CURRENT, e);
					callback.onError(new ManagerError(context, responseString));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logs.log(PATH_USER_CURRENT, responseString, throwable);
				callback.onError(new ManagerError(context, responseString));
			}
		});
	}

	public static void userHistory(final Context context, String token, final UserHistoryCallback callback) {
		if(!AndroidUtils.isConnected(context)) {
			callback.onError(getConnectionError(context));
			return;
		}
		String url = URL + PATH_USER_HISTORY;

		getClient(token).get(context, url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject responseJson = new JSONObject(responseString);
					// ranking and total_points are required. If either is missing or not a number,
					// getInt throws and the caller gets onError rather than partial data.
					int ranking = responseJson.getInt("ranking");
					int totalPoints = responseJson.getInt("total_points");

					// These defaults make pos and badges optional: when a key is absent, the
					// callback still receives an empty array rather than null.
					PointOfSale[] pointsOfSale = new PointOfSale[0];
					BadgeResponse[] badges = new BadgeResponse[0];

					if(responseJson.has("pos")) {
						pointsOfSale = new Gson().fromJson(responseJson.getString("pos"), PointOfSale[].class);
					}
					if(responseJson.has("badges")) {
						badges = new Gson().fromJson(responseJson.getString("badges"), BadgeResponse[].class);
					}

					callback.onSuccess(ranking, totalPoints, pointsOfSale, badges);

				} catch (Exception e) {
					Logs.log(PATH_USER_HISTORY, e);
					callback.onError(new ManagerError(context, responseString));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logs.log(PATH_USER_HISTORY, responseString, throwable);
				callback.onError(new ManagerError(context, responseString));
			}
		});
	}

	/**
	 * The only request method that returns its RequestHandle, so a caller can cancel a search that
	 * is still in flight. When offline it calls onError and returns null, so callers must check
	 * the handle before using it. No user token is sent.
	 */
	public static RequestHandle posSearch(final Context context, double latitude, double longitude, String name, String address, final PosSearchCallback callback) {
		if(!AndroidUtils.isConnected(context)) {
			callback.onError(getConnectionError(context));
			return null;
		}

		String url = URL + PATH_POS_SEARCH;
		StringEntity entity = getPosSearchEntity(latitude, longitude, name, address);
		return getClient().post(context, url, entity, "application/json", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					PointOfSale[] pointOfSales = new PointOfSale[0];
					JSONObject posJson = new JSONObject(responseString);
					// A missing pos key and an explicit JSON null are treated alike; e.g. {"pos":
					// null} reaches onSuccess as an array of length 0.
					if(posJson.has("pos") && !posJson.isNull("pos")) {
						pointOfSales = new Gson().fromJson(posJson.getString("pos"), PointOfSale[].class);
					}
					callback.onSuccess(pointOfSales);
				} catch (Exception e) {
					Logs.log(PATH_POS_SEARCH, e);
					callback.onError(new ManagerError(context, responseString));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logs.log(PATH_POS_SEARCH, responseString, throwable);
				callback.onError(new ManagerError(context, responseString));
			}
		});
	}

	/**
	 * Posts {"pos_id": posId} and expects a survey object in the answer. getJSONObject throws if
	 * the key is missing or is not an object, which sends the call to onError.
	 */
	public static void surveysCurrent(final Context context, String token, int posId, final SurveysCurrentCallback callback) {
		if(!AndroidUtils.isConnected(context)) {
			callback.onError(getConnectionError(context));
			return;
		}

		String url = URL + PATH_SURVEYS_CURRENT;
		StringEntity entity = getSurveysCurrentEntity(posId);

		getClient(token).post(context, url, entity, "application/json", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject responseJson = new JSONObject(responseString);
					// The survey object is turned back into text so Gson can map it onto
					// SurveyResponse.
					SurveyResponse surveys = new Gson().fromJson(responseJson.getJSONObject("survey").toString(), SurveyResponse.class);

					callback.onSuccess(surveys);

				} catch (Exception e) {
					Logs.log(PATH_SURVEYS_CURRENT, e);
					callback.onError(new ManagerError(context, responseString));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logs.log(PATH_SURVEYS_CURRENT, responseString, throwable);
				callback.onError(new ManagerError(context, responseString));
			}
		});

	}

	/**
	 * jsonBody is sent exactly as given, so its shape is up to the caller. The survey id goes into
	 * the path, and the result is read from survey_response.
	 */
	public static void surveysSend(final Context context, String token, String jsonBody, int surveyId, final SurveysSendCallback callback) {
		if(!AndroidUtils.isConnected(context)) {
			callback.onError(getConnectionError(context));
			return;
		}

		// E.g. surveyId 7 posts to URL + "/surveys/7".
		String url = URL + PATH_SURVEY.replace("{id}", String.valueOf(surveyId));
		StringEntity entity = getJsonEntity(jsonBody);

		getClient(token).post(context, url, entity, "application/json", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject responseJson = new JSONObject(responseString);
					SurveySend survey = new Gson().fromJson(responseJson.getJSONObject("survey_response").toString(), SurveySend.class);

					callback.onSuccess(survey);

				} catch (Exception e) {
					// The log tag is the template path with {id} still in it, not the substituted
					// URL.
					Logs.log(PATH_SURVEY, e);
					callback.onError(new ManagerError(context, responseString));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logs.log(PATH_SURVEY, responseString, throwable);
				callback.onError(new ManagerError(context, responseString));
			}
		});
	}

	/**
	 * Posts the photo string for an answered survey with no connectivity check and no callback.
	 * The caller never learns the outcome, and only failures reach the log.
	 */
	public static void sendSurveyPhoto(final Context context, String token, int surveyAnswerId, String surveyPhoto) {
		String url = URL + PATH_SURVEY_PHOTO;
		StringEntity entity = getSurveyPhotoEntity(surveyAnswerId, surveyPhoto);

		getClient(token).post(context, url, entity, "application/json", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logs.log(PATH_SURVEY_PHOTO, responseString, throwable);

			}
		});
	}

	/**
	 * Sends DELETE to the same /surveys/{id} path that surveysSend posts to; a success answer
	 * ignores the body.
	 */
	public static void surveysCancel(final Context context, String token, int surveyId, final ClientCallback callback) {
		if(!AndroidUtils.isConnected(context)) {
			callback.onError(getConnectionError(context));
			return;
		}

		String url = URL + PATH_SURVEY.replace("{id}", String.valueOf(surveyId));

		getClient(token).delete(context, url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				callback.onSuccess();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logs.log(PATH_SURVEY, responseString, throwable);
				callback.onError(new ManagerError(context, responseString));
			}
		});
	}

	/**
	 * A GET carrying only the API-TOKEN header. The response must contain a rewards array; if it
	 * is missing or not an array, getJSONArray throws and onError fires.
	 */
	public static void getRewards(final Context context, final RewardCallback callback) {
		if(!AndroidUtils.isConnected(context)) {
			callback.onError(getConnectionError(context));
			return;
		}
		String url = URL + PATH_REWARDS;

		getClient().get(context, url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject responseJson = new JSONObject(responseString);
					RewardResponse[] rewards = new Gson().fromJson(responseJson.getJSONArray("rewards").toString(), RewardResponse[].class);

					callback.onSuccess(rewards);

				} catch (Exception e) {
					Logs.log(PATH_REWARDS, e);
					callback.onError(new ManagerError(context, responseString));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logs.log(PATH_REWARDS, responseString, throwable);
				callback.onError(new ManagerError(context, responseString));
			}
		});

	}

	/**
	 * Wraps the credentials as {"user":{"email":...,"password":...}}. Like the other entity
	 * builders, it logs any exception and returns null to its caller.
	 */
	private static StringEntity getLoginEntity(String email, String password) {
		StringEntity entity = null;
		try {
			JSONObject jsonUser = new JSONObject();
			jsonUser.put("email", email);
			jsonUser.put("password", password);

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("user", jsonUser);

			entity = getJsonEntity(jsonParams.toString());

		} catch (Exception e) {
			Logs.log(e);
		}
		return entity;
	}

	/**
	 * Uses the same user wrapper as plain login, carrying the Facebook identity fields in place of
	 * a password.
	 */
	private static StringEntity getLoginFacebookEntity(String facebookUserId, String facebookAuthToken, String name, String email) {
		StringEntity entity = null;
		try {
			JSONObject jsonUser = new JSONObject();
			jsonUser.put("email", email);
			jsonUser.put("name", name);
			jsonUser.put("facebook_user_id", facebookUserId);
			jsonUser.put("facebook_auth_token", facebookAuthToken);

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("user", jsonUser);

			entity = getJsonEntity(jsonParams.toString());

		} catch (Exception e) {
			Logs.log(e);
		}
		return entity;
	}

	private static StringEntity getLoginResetEntity(String email) {
		StringEntity entity = null;
		try {
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("email", email);

			entity = getJsonEntity(jsonParams.toString());

		} catch (Exception e) {
			Logs.log(e);
		}
		return entity;
	}

	private static StringEntity getUsersRegisterEntity(String name, String email, String password, boolean contactOption) {
		StringEntity entity = null;
		try {
			JSONObject jsonUser = new JSONObject();
			jsonUser.put("name", name);
			jsonUser.put("email", email);
			jsonUser.put("password", password);
			// The flag is sent as an integer; e.g. true becomes "contact_option":1.
			jsonUser.put("contact_option", contactOption ? 1 : 0);

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("user", jsonUser);

			entity = getJsonEntity(jsonParams.toString());

		} catch (Exception e) {
			Logs.log(e);
		}
		return entity;
	}

	/**
	 * Builds with Gson's JsonObject instead of org.json, so the whole UserParam is serialized by
	 * Gson under its field naming and nested under user.
	 */
	private static StringEntity getUsersUpdateEntity(UserParam userParam) {
		StringEntity entity = null;
		try {
			JsonObject jsonParams = new JsonObject();
			jsonParams.add("user", new Gson().toJsonTree(userParam));

			entity = getJsonEntity(jsonParams.toString());
		} catch (Exception e) {
			Logs.log(e);
		}
		return entity;
	}

	/**
	 * Builds {"pos_search":{...}} holding the coordinates plus a fixed radius of 200 and
	 * maximum_results of 10.
	 */
	private static StringEntity getPosSearchEntity(double latitude, double longitude, String name, String address) {
		StringEntity entity = null;
		try {
			JSONObject jsonUser = new JSONObject();
			jsonUser.put("latitude", latitude);
			jsonUser.put("longitude", longitude);
			jsonUser.put("radius", 200);
			jsonUser.put("maximum_results", 10);
			// Name and address are added only when they are non-null, so a null filter leaves its
			// key out entirely.
			if(name != null) {
				// Upper-cased with the device locale, e.g. "bar do zé" becomes "BAR DO ZÉ", so the
				// result follows that locale's case rules.
				jsonUser.put("name", name.toUpperCase(Locale.getDefault()));
			}
			if(address != null) {
				jsonUser.put("address", address.toUpperCase(Locale.getDefault()));
			}

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("pos_search", jsonUser);

			entity = getJsonEntity(jsonParams.toString());
		} catch (Exception e) {
			Logs.log(e);
		}
		return entity;
	}

	/**
	 * A flat {"pos_id": posId} body with no wrapper object.
	 */
	private static StringEntity getSurveysCurrentEntity(int posId) {
		StringEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("pos_id", posId);

			entity = getJsonEntity(jsonObject.toString());
		} catch (Exception e) {
			Logs.log(e);
		}
		return entity;
	}

	/**
	 * Wraps the answer id and the photo string as
	 * {"survey_answer":{"survey_answer_id":...,"photo":...}}.
	 */
	private static StringEntity getSurveyPhotoEntity(int surveyAnswerId, String surveyPhoto) {
		StringEntity entity = null;
		try {
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("survey_answer_id", surveyAnswerId);
			jsonParams.put("photo", surveyPhoto);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("survey_answer", jsonParams);

			entity = getJsonEntity(jsonObject.toString());
		} catch (Exception e) {
			Logs.log(e);
		}
		return entity;
	}

	/**
	 * Client for calls that carry no user token, so only API-TOKEN is set.
	 */
	private static AsyncHttpClient getClient() {
		return getClient(null);
	}

	/**
	 * Creates a new AsyncHttpClient on every call, so headers added for one request never carry
	 * over to another. With a null authToken only API-TOKEN is sent; otherwise AUTH-TOKEN is added
	 * as well.
	 */
	private static AsyncHttpClient getClient(String authToken) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("API-TOKEN", API_TOKEN);
		if(authToken != null) {
			client.addHeader("AUTH-TOKEN", authToken);
		}
		return client;
	}

	/**
	 * Built on the device without any server response, using code NoConnection and a localized
	 * description from resources, so callers can tell offline errors from server errors by their
	 * code.
	 */
	private static ManagerError getConnectionError(Context context) {
		ManagerError error = new ManagerError(context);
		error.setCode("NoConnection");
		error.setDescription(context.getString(R.string.error_no_connection_description));
		return error;
	}

	/**
	 * Scans linearly and compares lower-cased names, so matching ignores case. It returns the
	 * value of the first match, or null when no header matches.
	 */
	private static String getHeader(Header[] headers, String key) {
		for(Header h : headers) {
			if(h.getName().toLowerCase(Locale.getDefault()).equals(key.toLowerCase(Locale.getDefault()))) {
				return h.getValue();
			}
		}
		return null;
	}

	/**
	 * Encodes the text as UTF-8 and marks the entity as application/json. Any exception is logged
	 * and null is returned.
	 */
	private static StringEntity getJsonEntity(String json) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(json, "UTF-8");
			entity.setContentType("application/json");
		} catch (Exception e) {
			Logs.log(e);
		}
		return entity;
	}
}
