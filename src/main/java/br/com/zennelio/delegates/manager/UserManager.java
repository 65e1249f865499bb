/*
 * Static entry points that pair each account operation with a HeinClient request and pass its
 * outcome to a ManagerCallBack. On success, register, login, Facebook login and current-user
 * fetches copy the server's data onto the shared User.getInstance() object and save it through
 * UserDao. Authenticated requests read their token from that singleton, so a login or register
 * path must have run first. Errors are passed on unchanged.
 */
package br.com.zennelio.delegates.manager;

import android.content.Context;

import br.com.zennelio.delegates.client.HeinClient;
import br.com.zennelio.delegates.client.callback.ClientCallback;
import br.com.zennelio.delegates.client.callback.LoginCallback;
import br.com.zennelio.delegates.client.callback.UserHistoryCallback;
import br.com.zennelio.delegates.client.callback.UserResponseCallback;
import br.com.zennelio.delegates.client.callback.UsersRegisterCallback;
import br.com.zennelio.delegates.client.param.UserParam;
import br.com.zennelio.delegates.client.response.BadgeResponse;
import br.com.zennelio.delegates.client.response.PointOfSale;
import br.com.zennelio.delegates.client.response.UserRegister;
import br.com.zennelio.delegates.client.response.UserResponse;
import br.com.zennelio.delegates.dao.BadgeDao;
import br.com.zennelio.delegates.dao.PosDao;
import br.com.zennelio.delegates.dao.UserDao;
import br.com.zennelio.delegates.model.User;
import br.com.zennelio.delegates.util.CalendarUtil;
import br.com.zennelio.delegates.util.MaskInputUtil;

public class UserManager {


    /**
     * Registers an account; on success the private two-argument overload rebuilds the stored user
     * from the returned token and data before the caller is told, with a null result.
     */
    public static void createUser(Context context, String name, String email, String password, boolean contactOption,
                                  final ManagerCallBack callback) {

        HeinClient.userRegister(context, name, email, password, contactOption, new UsersRegisterCallback() {
            @Override
            public void onSuccess(String token, UserRegister userRegister) {
                createUser(token, userRegister);
                callback.onSuccess(null, true);
            }

            @Override
            public void onError(ManagerError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Sends the stored auth token; the response overwrites the local profile and is saved before
     * the caller hears of it.
     */
    public static void getCurrentUser(Context context, final ManagerCallBack callBack) {
        HeinClient.userCurrent(context, User.getInstance().getAuthToken(), new UserResponseCallback() {
            @Override
            public void onSuccess(UserResponse userResponse) {
                updateUser(userResponse);
                callBack.onSuccess(null, true);
            }

            @Override
            public void onError(ManagerError error) {
                callBack.onError(error);
            }
        });
    }

    /**
     * The user passed in need not be the singleton, and the server's response is neither copied
     * back nor saved locally.
     */
    public static void updateUser(Context context, User user, final ManagerCallBack callback) {
        String token = User.getInstance().getAuthToken();

        UserParam param = new UserParam();

        param.address_area = user.getAddressArea();
        param.address_street_1 = user.getAddressStreet();
        param.address_number = user.getAddressNumber();
        param.address_street_2 = user.getAddressComp();
        // Birth date goes out as yyyy-MM-dd text.
        param.birth_date = CalendarUtil.format(user.getBirthDate(), "yyyy-MM-dd");
        param.city = user.getCity();
        param.email = user.getEmail();
        param.name = user.getName();
        param.phone1 = user.getPhone1();
        param.phone2 = user.getPhone2();
        param.cpf = user.getCpf();
        param.rg = user.getRg();
        // With no gender set, param.sex keeps whatever UserParam starts with rather than being
        // cleared.
        if (user.getGender() != null) {
            param.sex = user.getGender().id;
        }
        param.state = user.getState();
        // The zip code goes through MaskInputUtil.unmask before sending.
        param.zip_code = MaskInputUtil.unmask(user.getZipcode());
        // Sent as an int, 1 for true and 0 for false, matching the == 1 test used when reading
        // responses.
        param.contact_option = user.isContactOption() ? 1 : 0;

        HeinClient.userUpdate(context, token, param, new UserResponseCallback() {
            @Override
            public void onSuccess(UserResponse userResponse) {
                callback.onSuccess(null, true);
            }

            @Override
            public void onError(ManagerError error) {
                callback.onError(error);
            }
        });
    }

    public static void login(Context context, String email, String password, final ManagerCallBack callback) {
        HeinClient.login(context, email, password, new LoginCallback() {
            @Override
            public void onSuccess(UserResponse user, String token) {
                // Token and points must be set before updateUser, which saves the singleton but
                // never touches these two fields; points restart at zero.
                User.getInstance().setAuthToken(token);
                User.getInstance().setPoints(0);
                updateUser(user);
                callback.onSuccess(null, true);
            }

            @Override
            public void onError(ManagerError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same steps as login, except the caller receives the server's UserResponse instead of null.
     */
    public static void loginFacebook(Context context, String fbId, String fbAuthToken, final String name, final String email, final ManagerCallBack callback) {
        HeinClient.loginFacebook(context, fbId, fbAuthToken, name, email, new LoginCallback() {
            @Override
            public void onSuccess(UserResponse user, String token) {
                User.getInstance().setAuthToken(token);
                User.getInstance().setPoints(0);

                updateUser(user);
                callback.onSuccess(user, true);
            }

            @Override
            public void onError(ManagerError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The token is read before the local rows are deleted, since deleting the user also drops the
     * in-memory User. The result of invalidation is not reported to anyone.
     */
    public static void logout(Context context) {
        String auth = User.getInstance().getAuthToken();
        UserDao.getInstance().deleteAll();
        PosDao.getInstance().deleteAll();
        BadgeDao.getInstance().deleteAll();

        // The local tables are already cleared at this point, whether or not this request
        // succeeds.
        HeinClient.loginInvalidate(context, auth);
    }

    /**
     * Nothing local changes; only the server request is made.
     */
    public static void resetPassword(Context context, String email, final ManagerCallBack callback) {
        HeinClient.loginReset(context, email, new ClientCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(null, true);
            }

            @Override
            public void onError(ManagerError error) {
                callback.onError(error);
            }
        });
    }

    public static void getPoints(Context context, final ManagerCallBack callback) {
        String auth = User.getInstance().getAuthToken();

        HeinClient.userHistory(context, auth, new UserHistoryCallback() {
            @Override
            public void onSuccess(int ranking, int points, PointOfSale[] pos, BadgeResponse[] badges) {
                // Only the point total reaches the caller, as the result object; ranking, points
                // of sale and badges are dropped, and the points are not stored on the user.
                callback.onSuccess(points, true);
            }

            @Override
            public void onError(ManagerError error) {
                callback.onError(error);
            }
        });

    }

    /**
     * Clears every user row, then fills and saves the singleton, so the table ends with this one
     * user; fields not set here, such as address, keep whatever the in-memory instance held.
     */
    private static void createUser(String token, UserRegister userRegister) {
        UserDao.getInstance().deleteAll();
        User user = User.getInstance();
        user.setAuthToken(token);
        user.setEmail(userRegister.email);
        user.setName(userRegister.name);
        user.setId(userRegister.user_id);
        user.setPoints(0);
        user.setContactOption(userRegister.contact_option == 1);
        UserDao.getInstance().save(user);
    }

    /**
     * Copies the profile fields onto the singleton and saves it; token and points are left alone,
     * so callers set them first.
     */
    private static void updateUser(UserResponse userResponse) {
        User user = User.getInstance();
        user.setId(userResponse.user_id);
        user.setAddressArea(userResponse.address_area);
        user.setAddressStreet(userResponse.address_street_1);
        user.setAddressNumber(userResponse.address_number);
        user.setAddressComp(userResponse.address_street_2);
        user.setBirthDate(CalendarUtil.dateStringToCalendar(userResponse.birth_date, "yyyy-MM-dd"));
        user.setCity(userResponse.city);
        user.setEmail(userResponse.email);
        // The Z is quoted, so it is matched as literal text rather than parsed as a zone.
        user.setLastCheckinDate(CalendarUtil.dateStringToCalendar(userResponse.last_checkin, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
        user.setName(userResponse.name);
        user.setPhone1(userResponse.phone1);
        user.setPhone2(userResponse.phone2);
        user.setCpf(userResponse.cpf);
        user.setRg(userResponse.rg);
        // Gender is overwritten only when the server sends a non-empty value; null or empty keeps
        // the stored one.
        if (userResponse.sex != null && !userResponse.sex.isEmpty()) {
            user.setGender(User.Gender.getSexById(userResponse.sex));
        }
        user.setState(userResponse.state);
        user.setZipcode(userResponse.zip_code);
        user.setContactOption(userResponse.contact_option == 1);
        UserDao.getInstance().save(user);
    }
}
