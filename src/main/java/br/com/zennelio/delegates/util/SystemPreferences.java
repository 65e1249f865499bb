/*
 * Wraps one private SharedPreferences file holding a first-open flag, terms acceptance, the saved
 * user and a survey lock expiry. Every writer calls commit, which writes to disk before returning.
 * Readers fall back to false, an id of -1, empty strings or 0 when a key was never written.
 */
package br.com.zennelio.delegates.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zennelio.delegates.pojos.User;
import br.fenronia.heineken.delegates.R;

public class SystemPreferences {

	public static final String SYSTEN_PREFERENCES = "system_preferences";

	private SharedPreferences mPreferences;
	private Context mContext;

	public SystemPreferences(Context c) {
		mContext = c;
		mPreferences = c.getSharedPreferences(SYSTEN_PREFERENCES,
				Context.MODE_PRIVATE);
	}

	public void appOpened() {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("app_opened", true);
		editor.commit();
	}

	/**
	 * @return true if user already opened the app, false otherwise.
	 */
	public boolean isAppOpened() {
		return mPreferences.getBoolean("app_opened", false);
	}

	public void termsAccepted() {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("terms_accepted", true);
		editor.commit();
	}

	/**
	 * @return true if user had already approved the terms, false otherwise.
	 */
	public boolean isTermsAccepted() {
		return mPreferences.getBoolean("terms_accepted", false);
	}

	public void saveUser(User user) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong("user_id", user.getId());
		editor.putString("user_name", user.getName());
		editor.putString("user_email", user.getEmail());
		editor.commit();
	}

	/**
	 * 
	 * @return {@link User} object saved in {@link SharedPreferences}.
	 */
	public User getUser() {
		User user = new User();
		// An id of -1 means no user has been saved.
		user.setId(mPreferences.getLong("user_id", -1));
		user.setName(mPreferences.getString("user_name", ""));
		user.setEmail(mPreferences.getString("user_email", ""));
		return user;
	}

	public void lockSurvey(boolean flag) {
		SharedPreferences.Editor editor = mPreferences.edit();
		if (flag) {
			// Stores an absolute expiry: now plus the resource value read as milliseconds, so a
			// value of 60000 locks the survey for one minute.
			long lockTimeout = System.currentTimeMillis()
					+ mContext.getResources().getInteger(
							R.integer.survey_lock_timeout);
			editor.putLong("survey_lock_timeout", lockTimeout);
		} else {
			// Zero, the same as the read default, marks the survey as unlocked.
			editor.putLong("survey_lock_timeout", 0);
		}
		editor.commit();
	}

	/**
	 * Returns epoch milliseconds; callers compare it with the current time.
	 */
	public long getSurveyLockTimeout() {
		return mPreferences.getLong("survey_lock_timeout", 0);
	}

}
