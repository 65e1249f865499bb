package br.com.zennelio.delegates.manager;

import android.content.Context;

import br.fenronia.heineken.delegates.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link br.com.zennelio.delegates.manager.ManagerError}
 *
 * <p>
 * Class to represent errors that can occur during the app execution
 * </p>
 */
public class ManagerError {

    public final static String KEY_CODE = "code";
    public final static String KEY_TITLE = "title";
    public final static String KEY_DESCRIPTION = "description";

    /**
     * Only the Context-only constructor keeps this default; the other constructors overwrite it.
     */
    private String mCode = "GenericError";
    private String mTitle;
    private String mDescription;

    /**
     * Generic constructor to be used in generic exceptions
     */
    public ManagerError(Context context) {
        mTitle = context.getString(R.string.error_generic_title);
        mDescription = context.getString(R.string.error_generic_description);
    }

    /**
     * Error message based on a json format. Initialize the message using the String resources and
     * try to set the values in the variables using the json format.
     *
     * @param context
     * @param json
     */
    public ManagerError(Context context, String json) {
        // The generic title and description are set first, so they remain if json is null or
        // cannot be parsed.
        this(context);
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                // getString throws on a missing key, which stops the remaining setters. Values set
                // before that key keep their parsed text, and later ones keep the generic text.
                // For example, a JSON with code and title but no description keeps the generic
                // description.
                setCode(obj.getString(KEY_CODE));
                setTitle(obj.getString(KEY_TITLE));
                setDescription(obj.getString(KEY_DESCRIPTION));
            } catch (JSONException e) {
                //TODO log exception here
            }
        }
    }

    /**
     * Error message created using all the parameters
     *
     * @param context
     * @param code
     * @param title
     * @param message
     */
    public ManagerError(Context context, String code, String title, String message) {
        // Every argument overwrites the generic value, including a null one.
        this(context);
        setCode(code);
        setTitle(title);
        setDescription(message);
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String message) {
        this.mDescription = message;
    }
}
