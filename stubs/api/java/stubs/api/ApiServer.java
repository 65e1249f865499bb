// Replacement for the app's REST API (the server under HeinClient's URL, which cannot be had here): a small
// working server with its own data (api-data.json: points of sale, the survey, rewards, badges, one account).
// It also serves the images that the data names under /img/ (placeholder PNGs in img/ beside the data), at its own address.
// Users, tokens, ratings and visits live in memory. Run by the tests (shared()) and by the start command (main PORT).
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    static final String API_TOKEN = "YOUR_API_TOKEN";
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    static final String[] PROFILE = {"name", "sex", "birth_date", "address_street_1", "address_number", "address_street_2",
            "address_area", "city", "state", "zip_code", "phone1", "phone2", "email", "login", "cpf", "rg"};
    static final Pattern SURVEY_PATH = Pattern.compile("/surveys/(\\d+)/?");

    static class User {
        int id, points, ratings;
        String password, facebookId, lastCheckin;
        JsonObject profile = new JsonObject();
        Map<Integer, String> visits = new LinkedHashMap<>();
        Set<Integer> badges = new LinkedHashSet<>();
    }

    static class Answer {
        int id, posId;
        User user;
        String state = "open", comment;
        JsonArray answers;
        byte[] photo;
    }

    static class Fail extends RuntimeException {
        final int status;
        final String code, title;

        Fail(int status, String code, String title, String description) {
            super(description);
            this.status = status;
            this.code = code;
            this.title = title;
        }
    }

    private static ApiServer shared;

    private final int port;
    private final JsonObject survey;
    private final JsonArray pos, rewards, badges;
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<Integer, Answer> answers = new HashMap<>();
    private int nextUserId = 1, nextAnswerId = 1;
    private HttpServer server;

    public ApiServer(int port) {
        this.port = port;
        JsonObject data = loadData(url());
        pos = data.getAsJsonArray("pos");
        survey = data.getAsJsonObject("survey");
        rewards = data.getAsJsonArray("rewards");
        badges = data.getAsJsonArray("badges");
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = newUser(str(u, "name"), str(u, "email"), num(u, "contact_option", 0));
            user.password = str(u, "password");
            user.points = num(u, "points", 0);
            user.ratings = num(u, "ratings", 0);
            for (Map.Entry<String, JsonElement> v : u.getAsJsonObject("visits").entrySet()) {
                user.visits.put(Integer.parseInt(v.getKey()), v.getValue().getAsString());
                user.lastCheckin = v.getValue().getAsString();
            }
            for (JsonElement b : u.getAsJsonArray("badges")) user.badges.add(b.getAsInt());
        }
    }

    public ApiServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.createContext("/img/", this::image);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** One server per JVM on delegates.api.port (default 18765); a port already bound counts as started. */
    public static synchronized ApiServer shared() {
        if (shared == null) {
            ApiServer s = new ApiServer(Integer.getInteger("delegates.api.port", 18765));
            try {
                s.start();
            } catch (UncheckedIOException e) {
                if (!(e.getCause() instanceof BindException)) throw e;
            }
            if (System.getProperty("delegates.api.url") == null) System.setProperty("delegates.api.url", s.url());
            shared = s;
        }
        return shared;
    }

    public static void main(String[] args) {
        ApiServer s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 18765).start();
        System.out.println("API at " + s.url());
    }

    /** The data, with the image paths that it names ("/img/...") made URLs at this server's address. */
    private static JsonObject loadData(String url) {
        try (InputStream in = dataFile("/api-data.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return JsonParser.parseString(text.replace("\"/img/", "\"" + url + "/img/")).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A file beside the data: from the classpath, where the build copies it, or else from stubs/api/data; null if neither has it. */
    private static InputStream dataFile(String path) throws IOException {
        InputStream found = ApiServer.class.getResourceAsStream(path);
        Path file = Paths.get("stubs/api/data" + path);
        return found != null || !Files.isRegularFile(file) ? found : Files.newInputStream(file);
    }

    /** An image that the data names; it needs no API-TOKEN, as the app's image loader sends none. An unknown one is a 404. */
    private void image(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try (InputStream in = path.endsWith(".png") ? dataFile(path) : null) {
            if (in != null) {
                reply(ex, 200, "image/png", in.readAllBytes());
                return;
            }
        }
        ex.sendResponseHeaders(404, -1);
        ex.close();
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        try {
            if (!API_TOKEN.equals(ex.getRequestHeaders().getFirst("API-TOKEN")))
                throw new Fail(401, "InvalidApiToken", "Acesso negado", "A chave de acesso do aplicativo é inválida.");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject in;
            try {
                in = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, "InvalidJson", "Requisição inválida", "O corpo da requisição não é um JSON válido.");
            }
            out = route(ex, ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), in);
        } catch (RuntimeException e) {
            Fail f = e instanceof Fail ? (Fail) e : new Fail(400, "InvalidParams", "Dados inválidos", "A requisição tem campos inválidos.");
            status = f.status;
            out = new JsonObject();
            out.addProperty("code", f.code);
            out.addProperty("title", f.title);
            out.addProperty("description", f.getMessage());
        }
        reply(ex, status, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject route(HttpExchange ex, String route, JsonObject in) {
        switch (route) {
            case "POST /login": return login(ex, in);
            case "POST /login/facebook": return loginFacebook(ex, in);
            case "POST /login/invalidate": auth(ex); tokens.remove(ex.getRequestHeaders().getFirst("AUTH-TOKEN")); return new JsonObject();
            case "POST /login/recover/password": return recover(in);
            case "POST /user/register": return register(ex, in);
            case "PUT /user/update": return update(auth(ex), in);
            case "GET /user/current": return wrap("user", userJson(auth(ex), null));
            case "GET /user/history": return history(auth(ex));
            case "POST /pos/search": return search(in);
            case "POST /surveys/current": return surveyCurrent(auth(ex), in);
            case "POST /surveys/photo": return surveyPhoto(auth(ex), in);
            case "GET /rewards": return wrap("rewards", rewards);
        }
        Matcher m = SURVEY_PATH.matcher(ex.getRequestURI().getPath());
        if (m.matches() && route.startsWith("POST ")) return surveySend(auth(ex), Integer.parseInt(m.group(1)), in);
        if (m.matches() && route.startsWith("DELETE ")) return surveyCancel(auth(ex), Integer.parseInt(m.group(1)));
        throw new Fail(404, "NotFound", "Não encontrado", "Este endereço não existe na API.");
    }

    // ---- users

    private JsonObject login(HttpExchange ex, JsonObject in) {
        JsonObject u = obj(in, "user");
        User user = byEmail(str(u, "email"));
        if (user == null || user.password == null || !user.password.equals(str(u, "password")))
            throw new Fail(401, "InvalidLogin", "Login inválido", "E-mail ou senha incorretos.");
        return session(ex, user, false);
    }

    private JsonObject loginFacebook(HttpExchange ex, JsonObject in) {
        JsonObject u = obj(in, "user");
        String fbId = str(u, "facebook_user_id"), email = str(u, "email");
        if (blank(fbId) || blank(str(u, "facebook_auth_token")))
            throw new Fail(401, "InvalidFacebookLogin", "Login inválido", "Não foi possível entrar com a conta do Facebook.");
        User user = null;
        for (User x : users) if (fbId.equals(x.facebookId)) user = x;
        boolean created = user == null && byEmail(email) == null;
        if (user == null) user = created ? newUser(str(u, "name"), email, 0) : byEmail(email);
        user.facebookId = fbId;
        return session(ex, user, created);
    }

    private JsonObject recover(JsonObject in) {
        if (byEmail(str(in, "email")) == null)
            throw new Fail(404, "UserNotFound", "E-mail não encontrado", "Não há conta cadastrada com este e-mail.");
        return new JsonObject();
    }

    private JsonObject register(HttpExchange ex, JsonObject in) {
        JsonObject u = obj(in, "user");
        String name = str(u, "name"), email = str(u, "email"), password = str(u, "password");
        if (blank(name) || blank(email) || !email.contains("@") || password == null || password.length() < 6 || password.length() > 20)
            throw new Fail(422, "InvalidParams", "Dados inválidos", "Informe nome, um e-mail válido e uma senha de 6 a 20 caracteres.");
        if (byEmail(email) != null)
            throw new Fail(422, "EmailTaken", "E-mail já cadastrado", "Já existe uma conta com este e-mail.");
        User user = newUser(name, email, num(u, "contact_option", 0));
        user.password = password;
        ex.getResponseHeaders().set("AUTH-TOKEN", token(user));
        JsonObject r = new JsonObject();
        r.addProperty("user_id", user.id);
        r.addProperty("name", name);
        r.addProperty("email", email);
        r.addProperty("contact_option", num(user.profile, "contact_option", 0));
        return wrap("user", r);
    }

    private JsonObject update(User user, JsonObject in) {
        JsonObject u = obj(in, "user");
        String email = str(u, "email"), sex = str(u, "sex");
        if (email != null && byEmail(email) != null && byEmail(email) != user)
            throw new Fail(422, "EmailTaken", "E-mail já cadastrado", "Já existe uma conta com este e-mail.");
        if (!blank(sex) && !sex.equals("M") && !sex.equals("F"))
            throw new Fail(422, "InvalidParams", "Dados inválidos", "Sexo deve ser M ou F.");
        for (String f : PROFILE) if (str(u, f) != null) user.profile.addProperty(f, str(u, f));
        if (u.has("contact_option")) user.profile.addProperty("contact_option", num(u, "contact_option", 0));
        return wrap("user", userJson(user, null));
    }

    private JsonObject history(User user) {
        JsonObject r = new JsonObject();
        r.addProperty("ranking", ranking(user));
        r.addProperty("total_points", user.points);
        List<Integer> latestFirst = new ArrayList<>(user.visits.keySet());
        Collections.reverse(latestFirst);
        JsonArray visited = new JsonArray();
        for (int id : latestFirst) {
            JsonObject p = find(pos, "pos_id", id).deepCopy();
            p.addProperty("visit_date", user.visits.get(id));
            visited.add(p);
        }
        r.add("pos", visited);
        JsonArray held = new JsonArray();
        for (int id : user.badges) held.add(badgeJson(find(badges, "badge_id", id)));
        r.add("badges", held);
        return r;
    }

    private User newUser(String name, String email, int contactOption) {
        User user = new User();
        user.id = nextUserId++;
        user.profile.addProperty("name", name);
        user.profile.addProperty("email", email);
        user.profile.addProperty("login", email);
        user.profile.addProperty("contact_option", contactOption == 1 ? 1 : 0);
        users.add(user);
        return user;
    }

    private JsonObject userJson(User user, Boolean newUser) {
        JsonObject r = user.profile.deepCopy();
        r.addProperty("user_id", user.id);
        r.addProperty("level", 1 + user.points / 500);
        if (user.lastCheckin != null) r.addProperty("last_checkin", user.lastCheckin);
        if (newUser != null) r.addProperty("new_user", newUser);
        return r;
    }

    private JsonObject session(HttpExchange ex, User user, boolean created) {
        ex.getResponseHeaders().set("AUTH-TOKEN", token(user));
        return wrap("user", userJson(user, created));
    }

    private String token(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    private User auth(HttpExchange ex) {
        User user = tokens.get(ex.getRequestHeaders().getFirst("AUTH-TOKEN"));
        if (user == null) throw new Fail(401, "InvalidAuthToken", "Sessão expirada", "Sua sessão expirou. Faça login novamente.");
        return user;
    }

    private User byEmail(String email) {
        for (User u : users) if (email != null && email.equalsIgnoreCase(str(u.profile, "email"))) return u;
        return null;
    }

    private int ranking(User user) {
        int rank = 1;
        for (User u : users) if (u.points > user.points) rank++;
        return rank;
    }

    // ---- points of sale

    private JsonObject search(JsonObject in) {
        JsonObject s = obj(in, "pos_search");
        if (!s.has("latitude") || !s.has("longitude"))
            throw new Fail(422, "InvalidParams", "Dados inválidos", "Informe latitude e longitude.");
        double lat = s.get("latitude").getAsDouble(), lng = s.get("longitude").getAsDouble();
        double radius = s.has("radius") ? s.get("radius").getAsDouble() : 200;
        String name = fold(str(s, "name")), address = fold(str(s, "address"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : pos) {
            JsonObject p = e.getAsJsonObject();
            double km = distanceKm(lat, lng, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
            if (km > radius || (name != null && !fold(str(p, "name")).contains(name))
                    || (address != null && !fold(str(p, "address")).contains(address))) continue;
            JsonObject r = p.deepCopy();
            r.addProperty("distance", Math.round(km * 1000) / 1000.0);
            found.add(r);
        }
        found.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
        JsonArray r = new JsonArray();
        for (JsonObject p : found.subList(0, Math.min(found.size(), num(s, "maximum_results", 10)))) r.add(p);
        return wrap("pos", r);
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String fold(String s) {
        return s == null ? null : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    // ---- surveys

    private JsonObject surveyCurrent(User user, JsonObject in) {
        if (find(pos, "pos_id", num(in, "pos_id", 0)) == null)
            throw new Fail(404, "PosNotFound", "Bar não encontrado", "Este bar não está cadastrado.");
        Answer a = new Answer();
        a.id = nextAnswerId++;
        a.posId = num(in, "pos_id", 0);
        a.user = user;
        answers.put(a.id, a);
        JsonObject r = new JsonObject();
        r.addProperty("survey_answer_id", a.id);
        r.addProperty("survey_id", num(survey, "survey_id", 0));
        r.add("questions", survey.get("questions"));
        return wrap("survey", r);
    }

    private JsonObject surveySend(User user, int id, JsonObject in) {
        Answer a = ownAnswer(user, id);
        JsonObject s = obj(in, "survey_answer");
        if (num(s, "survey_id", 0) != num(survey, "survey_id", 0))
            throw new Fail(422, "InvalidSurvey", "Avaliação inválida", "As respostas não são desta pesquisa.");
        int answered = 0;
        JsonArray given = s.has("answers") ? s.getAsJsonArray("answers") : new JsonArray();
        for (JsonElement e : given) {
            JsonObject ans = e.getAsJsonObject();
            int choice = num(ans, "choice", 0);
            JsonObject q = find(survey.getAsJsonArray("questions"), "question_id", num(ans, "question_id", 0));
            if (q == null || num(q, "question_parent", 0) != 0 || !hasOption(q, choice))
                throw new Fail(422, "InvalidAnswer", "Resposta inválida", "Uma das respostas não corresponde às perguntas.");
            answered++;
            // A sub_choice counts for the branch question that this choice opens; one left over from an earlier choice is ignored.
            JsonObject branch = branch(q, choice);
            if (branch != null && hasOption(branch, num(ans, "sub_choice", 0))) answered++;
        }
        if (answered == 0) throw new Fail(422, "NoAnswers", "Avaliação vazia", "Responda ao menos uma pergunta.");
        a.state = "answered";
        a.comment = str(s, "comment");
        a.answers = given;
        user.ratings++;
        user.lastCheckin = DATE.format(Instant.now());
        user.visits.remove(a.posId);
        user.visits.put(a.posId, user.lastCheckin);
        int surveyPoints = answered * num(survey, "points_per_answer", 0), badgePoints = 0;
        JsonArray earned = new JsonArray();
        for (JsonElement e : badges) {
            JsonObject b = e.getAsJsonObject();
            int have = "bars".equals(str(b, "rule")) ? user.visits.size() : user.ratings;
            if (!user.badges.contains(num(b, "badge_id", 0)) && have >= num(b, "count", 0)) {
                user.badges.add(num(b, "badge_id", 0));
                badgePoints += num(b, "points", 0);
                earned.add(badgeJson(b));
            }
        }
        user.points += surveyPoints + badgePoints;
        JsonObject r = new JsonObject();
        r.addProperty("survey_answer_id", a.id);
        r.addProperty("points_gained", surveyPoints + badgePoints);
        r.addProperty("points_gained_badges", badgePoints);
        r.addProperty("points_gained_survey", surveyPoints);
        r.addProperty("balance", user.points);
        r.addProperty("ranking_position", ranking(user));
        r.add("badges", earned);
        return wrap("survey_response", r);
    }

    private JsonObject surveyPhoto(User user, JsonObject in) {
        JsonObject s = obj(in, "survey_answer");
        Answer a = answers.get(num(s, "survey_answer_id", 0));
        if (a == null || a.user != user || a.state.equals("cancelled"))
            throw new Fail(404, "SurveyNotFound", "Avaliação não encontrada", "Esta avaliação não existe ou foi cancelada.");
        try {
            a.photo = Base64.getMimeDecoder().decode(str(s, "photo"));
        } catch (RuntimeException e) {
            a.photo = null;
        }
        if (a.photo == null || a.photo.length == 0)
            throw new Fail(422, "InvalidPhoto", "Foto inválida", "A foto não foi enviada em Base64.");
        return new JsonObject();
    }

    private JsonObject surveyCancel(User user, int id) {
        ownAnswer(user, id).state = "cancelled";
        return new JsonObject();
    }

    private Answer ownAnswer(User user, int id) {
        Answer a = answers.get(id);
        if (a == null || a.user != user)
            throw new Fail(404, "SurveyNotFound", "Avaliação não encontrada", "Esta avaliação não existe.");
        if (!a.state.equals("open"))
            throw new Fail(409, "SurveyClosed", "Avaliação encerrada", "Esta avaliação já foi enviada ou cancelada.");
        return a;
    }

    private JsonObject branch(JsonObject parent, int choice) {
        for (JsonElement e : survey.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            if (num(q, "question_parent", 0) == num(parent, "question_id", 0)
                    && ("," + str(q, "trigger_values") + ",").contains("," + choice + ",")) return q;
        }
        return null;
    }

    private static boolean hasOption(JsonObject q, int sequence) {
        for (JsonElement o : q.getAsJsonArray("options")) if (num(o.getAsJsonObject(), "sequence", 0) == sequence) return true;
        return false;
    }

    // ---- badges and JSON helpers

    private static JsonObject find(JsonArray items, String key, int id) {
        for (JsonElement e : items) if (num(e.getAsJsonObject(), key, 0) == id) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject badgeJson(JsonObject b) {
        JsonObject r = new JsonObject();
        for (String f : new String[]{"badge_id", "name", "description", "image_url", "thumb_url"}) r.add(f, b.get(f));
        return r;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject r = new JsonObject();
        r.add(key, value);
        return r;
    }

    private static JsonObject obj(JsonObject o, String key) {
        if (o.has(key) && o.get(key).isJsonObject()) return o.getAsJsonObject(key);
        throw new Fail(422, "InvalidParams", "Dados inválidos", "O campo \"" + key + "\" é obrigatório.");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static int num(JsonObject o, String key, int def) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : def;
        } catch (RuntimeException e) {
            throw new Fail(422, "InvalidParams", "Dados inválidos", "O campo \"" + key + "\" deve ser um número.");
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
