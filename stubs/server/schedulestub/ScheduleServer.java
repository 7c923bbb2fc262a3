// Stand-in for the app's remote schedule/rating/feedback/messages API (paths under /api/v2.6/tpu/)
// and for the app-store page that shows the current app version (/store/apps/details?id=...).
// Answers are computed from schedule-data.json and the request; posted data is kept in memory only.
package schedulestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleServer {
    private static final String DATA = "stubs/server/schedule-data.json";
    static final String API = "/api/v2.6/tpu/";
    static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final JSONObject data;
    private final JSONArray feedback = new JSONArray();
    private final List<String> paths = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool;

    /** Thrown by handlers to answer with an error status and {"error": message}. */
    static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private ScheduleServer(JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "schedule-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ScheduleServer start() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
            return new ScheduleServer(new JSONObject(text));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot start stub server with " + DATA, e);
        }
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized JSONObject data() {
        return data;
    }

    public synchronized JSONArray feedback() {
        return feedback;
    }

    public synchronized int requestCount(String pathSuffix) {
        int n = 0;
        for (String p : paths) {
            if (p.endsWith(pathSuffix)) n++;
        }
        return n;
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        int code = 200;
        String text;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            paths.add(path);
            try {
                // Serves only a bare HTML page holding the version in one span, with a 404 page
                // for an unknown id; the real store page is a much larger document with far more
                // markup around its version text.
                if (method.equals("GET") && path.equals("/store/apps/details")) {
                    type = "text/html; charset=utf-8";
                    String pkg = query(ex.getRequestURI().getRawQuery(), "id");
                    String version = pkg == null ? null : data.optJSONObject("store") == null ? null
                            : data.getJSONObject("store").optString(pkg, null);
                    if (version == null) {
                        code = 404;
                        text = page("Приложение не найдено", "<p>Нет приложения " + html(pkg) + "</p>");
                    } else {
                        text = page("Страница приложения", "<h1>Приложение " + html(pkg) + "</h1>\n<div>Текущая версия</div>"
                                + "<span>" + html(version) + "</span>");
                    }
                } else if (path.startsWith(API)) {
                    text = api(method, path.substring(API.length()), body).toString();
                } else {
                    throw new Fail(404, "Страница не найдена");
                }
            } catch (Fail f) {
                code = f.code;
                text = error(f.getMessage());
            } catch (Exception e) {
                code = 500;
                text = error("Внутренняя ошибка сервера: " + e);
            }
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object api(String method, String rest, byte[] body) throws Exception {
        String[] p = rest.split("/");
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        if (get && p.length == 1 && (p[0].equals("groups") || p[0].equals("teachers"))) {
            return entityList(data.getJSONArray(p[0]));
        }
        if (get && p.length == 2 && p[0].equals("groups")) {
            return groupSchedule(findById(data.getJSONArray("groups"), p[1], "Группа не найдена"));
        }
        if (get && p.length == 2 && p[0].equals("teachers")) {
            return teacherSchedule(teacher(p[1]));
        }
        if (post && rest.equals("messages")) return messages(json(body));
        if (post && rest.equals("feedback")) return feedback(json(body));
        if (post && rest.equals("rating")) return ratingOverview(json(body));
        if (get && rest.equals("rating/reviews")) return feed(Integer.MAX_VALUE);
        if (post && rest.equals("rating/reviews/count")) return reviewCount(json(body));
        if (post && p.length == 2 && p[0].equals("rating")) {
            return teacherRating(teacher(p[1]), userId(json(body)));
        }
        if (post && p.length == 3 && p[0].equals("rating") && p[2].equals("reviews")) {
            return addReview(teacher(p[1]), json(body));
        }
        if (post && p.length == 3 && p[0].equals("rating") && p[1].equals("reviews")) {
            return react(id(p[2], "Отзыв не найден"), json(body));
        }
        throw new Fail(404, "Адрес не найден");
    }

    // ---- schedule ----

    private JSONArray entityList(JSONArray source) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            JSONObject e = source.getJSONObject(i);
            out.put(new JSONObject().put("id", e.getInt("id")).put("name", e.getString("name"))
                    .put("url", e.getString("url")).put("lastUpdate", e.getString("lastUpdate")));
        }
        return out;
    }

    private JSONObject header(JSONObject entity) throws JSONException {
        return new JSONObject().put("name", entity.getString("name")).put("url", entity.getString("url"))
                .put("lastUpdate", entity.getString("lastUpdate"))
                .put("firstWeekIsOdd", data.optBoolean("firstWeekIsOdd", false));
    }

    private JSONObject groupSchedule(JSONObject group) throws JSONException {
        JSONArray schedule = new JSONArray();
        JSONArray lessons = group.optJSONArray("lessons");
        for (int i = 0; lessons != null && i < lessons.length(); i++) {
            schedule.put(lesson(lessons.getJSONObject(i), null));
        }
        return header(group).put("schedule", schedule);
    }

    private JSONObject teacherSchedule(JSONObject teacher) throws JSONException {
        String name = teacher.getString("name");
        Map<String, JSONObject> slots = new LinkedHashMap<>();
        JSONArray groups = data.getJSONArray("groups");
        for (int g = 0; g < groups.length(); g++) {
            JSONObject group = groups.getJSONObject(g);
            String groupName = group.getString("name");
            JSONArray lessons = group.optJSONArray("lessons");
            for (int i = 0; lessons != null && i < lessons.length(); i++) {
                JSONObject l = lessons.getJSONObject(i);
                if (!teaches(l, name)) continue;
                String key = l.getInt("week") + "|" + l.getInt("day") + "|" + l.getString("fromTime");
                JSONObject known = slots.get(key);
                if (known == null) {
                    slots.put(key, lesson(l, groupName));
                } else if (!List.of(known.getString("extra").split(" \\| ")).contains(groupName)) {
                    known.put("extra", known.getString("extra") + " | " + groupName);
                }
            }
        }
        List<JSONObject> sorted = new ArrayList<>(slots.values());
        sorted.sort((a, b) -> {
            int c = Integer.compare(a.optInt("week"), b.optInt("week"));
            if (c == 0) c = Integer.compare(a.optInt("day"), b.optInt("day"));
            return c != 0 ? c : a.optString("fromTime").compareTo(b.optString("fromTime"));
        });
        return header(teacher).put("schedule", new JSONArray(sorted));
    }

    private static boolean teaches(JSONObject lesson, String teacherName) {
        if (lesson.isNull("extra")) return false;
        return List.of(lesson.optString("extra").split(" \\| ")).contains(teacherName);
    }

    private static JSONObject lesson(JSONObject l, String extra) throws JSONException {
        JSONObject ad = l.optJSONObject("advertisement");
        Object adOut = ad == null ? JSONObject.NULL
                : new JSONObject().put("url", ad.opt("url") == null ? JSONObject.NULL : ad.opt("url"))
                        .put("content", ad.opt("content") == null ? JSONObject.NULL : ad.opt("content"));
        return new JSONObject().put("week", l.getInt("week")).put("day", l.getInt("day"))
                .put("fromTime", l.getString("fromTime")).put("toTime", l.getString("toTime"))
                .put("subject", orNull(l, "subject")).put("auditory", orNull(l, "auditory"))
                .put("extra", extra != null ? extra : orNull(l, "extra")).put("type", orNull(l, "type"))
                .put("advertisement", adOut);
    }

    // ---- messages and feedback ----

    private JSONArray messages(JSONObject req) throws JSONException {
        JSONObject all = data.optJSONObject("messages");
        JSONArray list = all == null ? null : all.optJSONArray(String.valueOf(req.opt("entityId")));
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) items.add(list.getJSONObject(i));
        items.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
        JSONArray out = new JSONArray();
        for (JSONObject m : items) {
            out.put(new JSONObject().put("id", m.getInt("id")).put("content", orNull(m, "content"))
                    .put("url", orNull(m, "url")).put("image", orNull(m, "image")).put("quote", orNull(m, "quote")));
        }
        return out;
    }

    private JSONObject feedback(JSONObject req) throws Exception {
        String content = req.isNull("content") ? "" : req.optString("content").trim();
        if (content.isEmpty()) throw new Fail(400, "Текст сообщения не может быть пустым");
        feedback.put(new JSONObject(req.toString()));
        String subject = req.isNull("subject") ? "" : req.optString("subject").trim();
        String about = subject.isEmpty() ? "Ваше сообщение" : "Ваше сообщение на тему «" + subject + "»";
        return new JSONObject().put("message", "Спасибо! " + about + " получено, мы ответим в ближайшее время.");
    }

    // ---- rating ----

    private JSONObject rating() throws JSONException {
        return data.getJSONObject("rating");
    }

    private List<JSONObject> reviewsOf(int teacherId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = rating().getJSONArray("reviews");
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (teacherId < 0 || r.getInt("teacherId") == teacherId) out.add(r);
        }
        out.sort((a, b) -> {
            int c = b.optString("created").compareTo(a.optString("created"));
            return c != 0 ? c : Integer.compare(b.optInt("id"), a.optInt("id"));
        });
        return out;
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static double reviewValue(JSONObject review) throws JSONException {
        JSONObject c = review.optJSONObject("criteria");
        if (c == null || c.length() == 0) return 0;
        double sum = 0;
        for (java.util.Iterator<String> it = c.keys(); it.hasNext(); ) sum += c.getDouble(it.next());
        return round1(sum / c.length());
    }

    private static double teacherValue(List<JSONObject> reviews) throws JSONException {
        if (reviews.isEmpty()) return 0;
        double sum = 0;
        for (JSONObject r : reviews) sum += reviewValue(r);
        return round1(sum / reviews.size());
    }

    private JSONObject teacher(String idText) throws Exception {
        return findById(data.getJSONArray("teachers"), idText, "Преподаватель не найден");
    }

    private JSONArray feed(int limit) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : reviewsOf(-1)) {
            if (out.length() >= limit) break;
            if (r.isNull("content")) continue;
            JSONObject t = findOrNull(data.getJSONArray("teachers"), r.getInt("teacherId"));
            if (t == null) continue;
            out.put(new JSONObject().put("id", r.getInt("id")).put("content", r.getString("content"))
                    .put("ratingValue", reviewValue(r))
                    .put("teacher", new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name"))));
        }
        return out;
    }

    private JSONObject ratingOverview(JSONObject req) throws JSONException {
        JSONObject group = findOrNull(data.getJSONArray("groups"), req.optInt("entityId", Integer.MIN_VALUE));
        JSONArray all = data.getJSONArray("teachers");
        List<JSONObject> chosen = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (group == null || groupHasTeacher(group, t.getString("name"))) chosen.add(t);
        }
        chosen.sort((a, b) -> a.optString("name").compareTo(b.optString("name")));
        JSONArray teachers = new JSONArray();
        for (JSONObject t : chosen) {
            List<JSONObject> reviews = reviewsOf(t.getInt("id"));
            teachers.put(new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name"))
                    .put("ratingValue", teacherValue(reviews)).put("reviewCount", reviews.size()));
        }
        return new JSONObject().put("teachers", teachers).put("feed", feed(10));
    }

    private static boolean groupHasTeacher(JSONObject group, String name) throws JSONException {
        JSONArray lessons = group.optJSONArray("lessons");
        for (int i = 0; lessons != null && i < lessons.length(); i++) {
            if (teaches(lessons.getJSONObject(i), name)) return true;
        }
        return false;
    }

    private JSONObject reviewCount(JSONObject req) throws Exception {
        LocalDateTime since;
        try {
            since = LocalDateTime.parse(req.isNull("sinceDate") ? "" : req.optString("sinceDate"), CREATED);
        } catch (DateTimeParseException e) {
            throw new Fail(400, "Неверный формат даты, ожидается yyyy-MM-dd'T'HH:mm:ss");
        }
        int n = 0;
        for (JSONObject r : reviewsOf(-1)) {
            if (LocalDateTime.parse(r.getString("created"), CREATED).isAfter(since)) n++;
        }
        return new JSONObject().put("reviewCount", n);
    }

    private JSONObject teacherRating(JSONObject teacher, String userId) throws JSONException {
        List<JSONObject> reviews = reviewsOf(teacher.getInt("id"));
        boolean userLeft = false;
        for (JSONObject r : reviews) userLeft |= userId.equals(r.optString("userId", ""));

        JSONArray criteria = new JSONArray();
        JSONArray globalCriteria = rating().getJSONArray("criteria");
        for (int i = 0; i < globalCriteria.length(); i++) {
            JSONObject c = globalCriteria.getJSONObject(i);
            String key = String.valueOf(c.getInt("id"));
            double sum = 0;
            int n = 0;
            for (JSONObject r : reviews) {
                JSONObject values = r.optJSONObject("criteria");
                if (values != null && values.has(key)) {
                    sum += values.getDouble(key);
                    n++;
                }
            }
            criteria.put(new JSONObject().put("id", c.getInt("id")).put("title", c.getString("title"))
                    .put("description", orNull(c, "description")).put("value", n == 0 ? 0 : round1(sum / n)));
        }

        JSONArray tags = new JSONArray();
        JSONArray globalTags = rating().getJSONArray("tags");
        Map<Integer, String> titles = new HashMap<>();
        for (int i = 0; i < globalTags.length(); i++) {
            JSONObject t = globalTags.getJSONObject(i);
            titles.put(t.getInt("id"), t.getString("title"));
            int count = 0;
            for (JSONObject r : reviews) {
                if (tagIds(r).contains(t.getInt("id"))) count++;
            }
            tags.put(new JSONObject().put("id", t.getInt("id")).put("title", t.getString("title")).put("count", count)
                    .put("percentage", reviews.isEmpty() ? 0 : Math.round(100.0 * count / reviews.size())));
        }

        JSONArray list = new JSONArray();
        for (JSONObject r : reviews) {
            JSONArray tagTitles = new JSONArray();
            for (int id : tagIds(r)) {
                if (titles.containsKey(id)) tagTitles.put(titles.get(id));
            }
            list.put(new JSONObject().put("id", r.getInt("id")).put("author", orNull(r, "author"))
                    .put("content", r.isNull("content") ? "" : r.getString("content")).put("date", r.getString("created").substring(0, 10))
                    .put("ratingValue", reviewValue(r)).put("tags", tagTitles)
                    .put("reactions", reactions(r, userId)));
        }
        return new JSONObject().put("ratingValue", teacherValue(reviews)).put("reviewCount", reviews.size())
                .put("userLeftReview", userLeft).put("ratingCriteria", criteria).put("ratingTags", tags)
                .put("reviews", list);
    }

    private static Set<Integer> tagIds(JSONObject review) throws JSONException {
        Set<Integer> ids = new LinkedHashSet<>();
        JSONArray a = review.optJSONArray("tags");
        for (int i = 0; a != null && i < a.length(); i++) ids.add(a.getInt(i));
        return ids;
    }

    private static JSONObject reactions(JSONObject review, String userId) throws JSONException {
        JSONObject all = review.optJSONObject("reactions");
        int likes = 0;
        int dislikes = 0;
        for (java.util.Iterator<String> it = all == null ? null : all.keys(); it != null && it.hasNext(); ) {
            String value = all.getString(it.next());
            if (value.equals("like")) likes++;
            if (value.equals("dislike")) dislikes++;
        }
        Object mine = all == null || !all.has(userId) ? JSONObject.NULL : all.getString(userId);
        return new JSONObject().put("likeCount", likes).put("dislikeCount", dislikes).put("userReaction", mine);
    }

    private JSONObject addReview(JSONObject teacher, JSONObject req) throws Exception {
        int teacherId = teacher.getInt("id");
        String userId = userId(req);
        Map<Integer, Integer> given = new HashMap<>();
        JSONArray rc = req.optJSONArray("ratingCriteria");
        for (int i = 0; rc != null && i < rc.length(); i++) {
            JSONObject c = rc.optJSONObject(i);
            if (c == null || !c.has("criterionId") || !c.has("value")) throw new Fail(400, "Некорректная оценка критерия");
            given.put(c.optInt("criterionId"), c.optInt("value"));
        }
        JSONArray globalCriteria = rating().getJSONArray("criteria");
        JSONObject values = new JSONObject();
        for (int i = 0; i < globalCriteria.length(); i++) {
            int id = globalCriteria.getJSONObject(i).getInt("id");
            Integer v = given.remove(id);
            if (v == null || v < 1 || v > 5) {
                throw new Fail(400, "Оцените все критерии по шкале от 1 до 5");
            }
            values.put(String.valueOf(id), v);
        }
        if (!given.isEmpty()) throw new Fail(400, "Неизвестный критерий оценки");

        JSONArray globalTags = rating().getJSONArray("tags");
        Set<Integer> known = new LinkedHashSet<>();
        for (int i = 0; i < globalTags.length(); i++) known.add(globalTags.getJSONObject(i).getInt("id"));
        JSONArray rt = req.optJSONArray("ratingTags");
        Set<Integer> tags = new LinkedHashSet<>();
        for (int i = 0; rt != null && i < rt.length(); i++) {
            int id = rt.optInt(i, Integer.MIN_VALUE);
            if (!known.contains(id)) throw new Fail(400, "Неизвестный тег");
            tags.add(id);
        }
        if (tags.size() < 3 || tags.size() > 10) throw new Fail(400, "Выберите от 3 до 10 тегов");

        for (JSONObject r : reviewsOf(teacherId)) {
            if (userId.equals(r.optString("userId", ""))) {
                throw new Fail(400, "Вы уже оставили отзыв об этом преподавателе");
            }
        }
        JSONArray all = rating().getJSONArray("reviews");
        int newId = 1;
        for (int i = 0; i < all.length(); i++) newId = Math.max(newId, all.getJSONObject(i).getInt("id") + 1);
        all.put(new JSONObject().put("id", newId).put("teacherId", teacherId).put("userId", userId)
                .put("author", text(req, "author")).put("content", text(req, "content"))
                .put("created", LocalDateTime.now().format(CREATED)).put("criteria", values)
                .put("tags", new JSONArray(tags)).put("reactions", new JSONObject()));
        return new JSONObject().put("message", "Спасибо! Ваш отзыв о преподавателе " + teacher.getString("name")
                + " сохранён.").put("id", newId);
    }

    private JSONObject react(int reviewId, JSONObject req) throws Exception {
        JSONObject review = findOrNull(rating().getJSONArray("reviews"), reviewId);
        if (review == null) throw new Fail(404, "Отзыв не найден");
        String reaction = req.isNull("reaction") ? "" : req.optString("reaction");
        if (!reaction.equals("like") && !reaction.equals("dislike")) {
            throw new Fail(400, "Реакция должна быть like или dislike");
        }
        String userId = userId(req);
        if (review.optJSONObject("reactions") == null) review.put("reactions", new JSONObject());
        review.getJSONObject("reactions").put(userId, reaction);
        return reactions(review, userId);
    }

    // ---- helpers ----

    /** A missing or null userId (the app sends none without a push token) counts as the user "". */
    private static String userId(JSONObject req) {
        return req.isNull("userId") ? "" : req.optString("userId");
    }

    private static Object text(JSONObject req, String key) {
        return req.isNull(key) || req.optString(key).trim().isEmpty() ? JSONObject.NULL : req.optString(key);
    }

    private static Object orNull(JSONObject o, String key) {
        return o.isNull(key) ? JSONObject.NULL : o.opt(key);
    }

    private static int id(String text, String notFound) throws Fail {
        if (!text.matches("\\d{1,9}")) throw new Fail(404, notFound);
        return Integer.parseInt(text);
    }

    private static JSONObject findOrNull(JSONArray list, int id) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optInt("id", Integer.MIN_VALUE) == id) return list.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject findById(JSONArray list, String idText, String notFound) throws Exception {
        JSONObject o = findOrNull(list, id(idText, notFound));
        if (o == null) throw new Fail(404, notFound);
        return o;
    }

    private static JSONObject json(byte[] body) throws Fail {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        try {
            return s.isEmpty() ? new JSONObject() : new JSONObject(s);
        } catch (JSONException e) {
            throw new Fail(400, "Тело запроса должно быть объектом JSON");
        }
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("error", message).toString();
        } catch (JSONException e) {
            return "{\"error\": \"Ошибка\"}";
        }
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String part : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) return eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n"
                + content + "\n</body></html>\n";
    }

    private static String html(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }
}
