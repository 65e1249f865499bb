/*
 * Signs the user in through the Facebook SDK session and then logs into the app backend with the
 * Facebook id, access token, name and email. onCreate reuses or builds the active session and
 * starts the flow. An already open session sends the requests at once; otherwise a login is opened
 * with the email permission, and either its status callback or onActivityResult calls
 * sendRequests. mRequestSent limits the backend login to one call per instance even if both paths
 * fire, and mPendingRequest, saved across recreation, marks a login still waiting for its result.
 * The profile picture is fetched on a background thread, and the activity ends with RESULT_OK or
 * RESULT_CANCELED.
 */
package br.com.zennelio.delegates.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import br.com.zennelio.delegates.analytics.Analytics;
import br.com.zennelio.delegates.client.response.UserResponse;
import br.com.zennelio.delegates.manager.ManagerCallBack;
import br.com.zennelio.delegates.manager.ManagerError;
import br.com.zennelio.delegates.manager.UserManager;
import br.com.zennelio.delegates.model.User;
import br.com.zennelio.delegates.util.ErrorAlertUtils;
import br.com.zennelio.delegates.util.GUIUtils;
import br.com.zennelio.delegates.util.Logs;
import br.fenronia.heineken.delegates.R;

import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Essa activity é responsável pela autenticação do usuário com o Facebook SDK.
 */
public class FacebookActivity extends BaseActivity {
    /* Chave do estado da requisição pendente (onde o usuário já logou no Facebook e o app pede
     * para continuar.)
     */

    public static final String PENDING_REQUEST_BUNDLE_KEY = "br.com.zennelio.delegates:PendingRequest";

    /**
     * Set on the first usable Graph response so a second sendRequests call does not log in twice.
     */
    private boolean mRequestSent;

    /**
     * True while a login started here waits for its result; onActivityResult sends the requests
     * only while it is set.
     */
    private boolean mPendingRequest;

    /**
     * Replaced through createSession when the login callback reports an exception.
     */
    private Session mSession;

    private String mAppId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Carrega o id da aplicação
        this.mAppId = getString(R.string.facebook_app_id);

        // Prepara a sessão
        this.mSession = createSession();
        // Not saved in the instance state, so a recreated activity starts this guard again.
        this.mRequestSent = false;

        // Iniciar o fluxo do Facebook
        startFacebook();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Check if the result is from Facebook SDK
        if(this.mSession.onActivityResult(this, requestCode, resultCode, data) &&
                this.mPendingRequest && this.mSession.getState().isOpened()) {

            sendRequests();
        }

        // Check if the cancel button was clicked and don't try to login again
        if(resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Uses the app id loaded in onCreate, on every resume.
        AppEventsLogger.activateApp(this, this.mAppId);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keeps the current value when the key is absent.
        this.mPendingRequest =
                savedInstanceState.getBoolean(PENDING_REQUEST_BUNDLE_KEY, this.mPendingRequest);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PENDING_REQUEST_BUNDLE_KEY, this.mPendingRequest);
    }

    /**
     * Starts the Facebook flow.
     */
    private void startFacebook() {

        // An open session skips the login screen and leaves mPendingRequest false.
        if(this.mSession.isOpened()) {

            // Already logged into the Facebook SDK, send the requests
            sendRequests();

        } else {

            // Set before opening so onActivityResult knows the result belongs to this login.
            this.mPendingRequest = true;

            final Session.OpenRequest op = new Session.OpenRequest(FacebookActivity.this);
            // Suppressing SSO makes the SDK log in through its own web dialog instead of the
            // installed Facebook app.
            op.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
            // sendRequests reads "email" from the user map, which needs this permission.
            op.setPermissions("email");
            op.setCallback(new Session.StatusCallback() {
                public void call(final Session session, final SessionState state, final Exception exception) {

                    // On error only a session is recreated; the login is not retried here.
                    if(exception != null) {
                        // Recria a sessão caso ocorra erro no login do Facebook.
                        FacebookActivity.this.mSession = createSession();
                    } else if(session.isOpened()) {

                        // Now that the user has logged in we can send the requests
                        sendRequests();
                    }
                }
            });

            this.mSession.openForRead(op);
        }
    }

    /**
     * Cria requisições para obter do usuário os dados/informações que necessitamos.
     */
    private void sendRequests() {

        Request.newMeRequest(this.mSession, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(final GraphUser user, final Response response) {
                // A null user means the request failed and nothing happens.
                if(user != null && !FacebookActivity.this.mRequestSent) {
                    FacebookActivity.this.mRequestSent = true;

                    final String fbUserId = user.getId();
                    final String fbAuthToken = FacebookActivity.this.mSession.getAccessToken();
                    final String name = user.getName();
                    // Read from the raw map; it is null when the response has no email field.
                    final String email = (String) user.asMap().get("email");

                    // The picture download runs on its own thread and is not awaited before the
                    // backend login.
                    facebookPicture(fbUserId);

                    UserManager.loginFacebook(FacebookActivity.this, fbUserId, fbAuthToken, name, email, new ManagerCallBack() {
                        @Override
                        public void onSuccess(Object managerResult, boolean updated) {
                            UserResponse user = (UserResponse) managerResult;
                            // The backend's new_user flag sends the registration event only for an
                            // account created by this login.
                            if (user.new_user) {
                                Analytics.sendFacebookRegistry();
                            }
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(ManagerError managerError) {
                            // The error shows two dialogs in turn: the manager error, then the
                            // Facebook message whose OK finishes with RESULT_CANCELED already set.
                            ErrorAlertUtils.showError(FacebookActivity.this, managerError, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(RESULT_CANCELED);
                                    GUIUtils.showAlertDialog(FacebookActivity.this, R.string.error_facebook_title,
                                            R.string.error_facebook_message, android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finish();
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            }
        }).executeAsync();
    }

    /**
     * Any exception here, including a failed download or an unreadable image, is only logged and
     * leaves the photo unset.
     */
    private void facebookPicture(final String userId){
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String url = "http://graph.facebook.com/" + userId + "/picture?type=large";
                    final HttpClient client = new DefaultHttpClient();
                    final HttpGet get = new HttpGet(url);


                    final HttpResponse response = client.execute(get);

                    final InputStream inputStream = response.getEntity().getContent();

                    // decodeStream gives null for data that is not an image; compress then throws
                    // inside this try and the error is logged.
                    final Bitmap image = BitmapFactory.decodeStream(inputStream);

                    sendImageToBackend(image);
                } catch (Exception e) {
                    Logs.log(e);
                }
            }
        });
        thread.start();
    }

    /**
     * Encodes as JPEG at quality 100 and only sets the bytes on the User singleton; no request is
     * made here.
     */
    private void sendImageToBackend(Bitmap image){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        User.getInstance().setPhoto(stream.toByteArray());
    }

    /**
     * Cria a sessão para o facebook.
     * @return a sessão ativa
     */
    private Session createSession() {
        Session activeSession = Session.getActiveSession();

        // A missing or closed session is replaced by a new one built with mAppId, which onCreate
        // loads before calling this, and then made the active session.
        if (activeSession == null || activeSession.getState().isClosed()) {

            activeSession = new Session.Builder(FacebookActivity.this).setApplicationId(this.mAppId).build();
            Session.setActiveSession(activeSession);

        }

        return activeSession;
    }
}
