/*
 * Wraps the app's HTTP calls to its rating, feedback and messages server through one shared OkHttp
 * client. Each public request method builds a JSON body (or none, for the GET ones), sends it
 * synchronously to AppConstants.getDomen() plus a path with the User-Agent from getHeaders, and
 * passes the response to getHashMapResult. That result is a map with "body", "code" and, on
 * failure, "error", or null when the call or the parsing fails. Callers test it with
 * checkHashMapSuccesful and format failures with getErrorMessage. Because execute() blocks, these
 * methods must run off the Android main thread, as CheckNewReviews does from doInBackground.
 */
package lorrivex.garsaro.Services;

import lorrivex.garsaro.ApplicationSchedule;
import lorrivex.garsaro.Fragments.TabReviews.Models.RatingCriteria;
import lorrivex.garsaro.Fragments.TabReviews.Models.RatingTag;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Values.AppConstants;
import lorrivex.garsaro.Values.AppVariables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API {
    /**
     * Shared by every request so connections and threads are pooled; only the connect timeout is
     * set to 10 seconds, and read and write timeouts keep OkHttp's defaults.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10000, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Posts the entity id with the device's Firebase token, a fixed platform name and the app
     * version name to "messages"; returns null if the call throws IOException.
     */
    public static HashMap<String, String> getMessages(int entityId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("entityId", entityId);
            jsonObject.put("userId", ApplicationSchedule.firebaseToken);
            jsonObject.put("os", "android");
            jsonObject.put("app", AppVariables.getInstance().versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If building the JSON failed partway, the exception is only logged and the body still
        // goes out with the keys put so far.
        RequestBody formBody = getRequestBodyJson(jsonObject);

        Request request = new Request.Builder()
                .url(AppConstants.getDomen() + "messages")
                .post(formBody)
                .headers(getHeaders())
                .build();
        try {
            // execute() blocks the calling thread until the response headers arrive or the
            // 10-second connect timeout or another IOException ends the call.
            Response response = client.newCall(request).execute();
            return getHashMapResult(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getMessages, the app field joins version name and code as "name (code)", and os
     * carries the device OS version rather than a fixed platform name.
     */
    public static HashMap<String, String> sendFeedback(Entity entity, String messageTitle, String messageText) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A missing entity is sent as the string "null", not as JSON null, so the server sees
            // a string value.
            jsonObject.put("entityId", entity == null ? "null" : entity.idEntity);
            jsonObject.put("userId", ApplicationSchedule.firebaseToken);
            jsonObject.put("subject", messageTitle);
            jsonObject.put("content", messageText);
            jsonObject.put("app", AppVariables.getInstance().versionName + " (" + AppVariables.getInstance().versionCode + ")");
            jsonObject.put("os", AppVariables.getInstance().osVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody formBody = getRequestBodyJson(jsonObject);
        Request request = new Request.Builder()
                .url(AppConstants.getDomen() + "feedback")
                .headers(getHeaders())
                .post(formBody)
                .build();
        try {
            Response response = client.newCall(request).execute();
            return getHashMapResult(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a two-line Russian message from the map's error text and code; hashMap must not be
     * null, and a map without "error" puts the text "null" into the message.
     */
    public static String getErrorMessage(HashMap<String, String> hashMap) {
        return "Серверная ошибка: " + hashMap.get("error") +
                "\nКод ошибки: " + hashMap.get("code");
    }

    /**
     * Turns an OkHttp response into the string map used throughout: "body" holds the raw text and
     * "code" a status, so a non-null result always has both keys, which checkHashMapSuccesful
     * relies on.
     */
    public static HashMap<String, String> getHashMapResult(Response response) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            // string() reads the whole body into memory and closes it, so the response body cannot
            // be read again.
            String s = response.body().string();
            // Вдруг пришла html страница с ошибкой
            if (s.contains("</html>") || s.contains("</body>")) {
                hashMap.put("body", s);
                // The code is forced to "400" even if the HTTP status was 200, e.g. a 200 HTML
                // page from a network operator still fails checkHashMapSuccesful and carries the
                // Russian connection-problem text as "error".
                hashMap.put("code", "400");
                hashMap.put("error", "Ошибка при подключении к серверу. Возможно, оператор ограничил доступ к интернету");
                return hashMap;
            }
            hashMap.put("body", s);
            hashMap.put("code", response.code() + "");
            // Only failed statuses are parsed; a non-JSON error body, or one without an "error"
            // string, throws JSONException, which the catch below turns into null.
            if (!response.isSuccessful()) {
                JSONObject jsonObject = new JSONObject(s);
                String error = jsonObject.getString("error");
                hashMap.put("error", error);
            }
        } catch (Exception e) {
            // Null here covers both an unreadable body and an unparseable error response, so
            // callers cannot tell it apart from a network IOException.
            return null;
        }

        return hashMap;
    }

    /**
     * Asks "rating/reviews/count" how many reviews appeared since lastUpdate; the string is passed
     * through unchanged as sinceDate.
     */
    public static HashMap<String, String> getNewReviewsCount(String lastUpdate) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sinceDate", lastUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody formBody = getRequestBodyJson(jsonObject);
        Request request = new Request.Builder()
                .url(AppConstants.getDomen() + "rating/reviews/count")
                .post(formBody)
                .headers(getHeaders())
                .build();
        try {
            Response response = client.newCall(request).execute();
            return getHashMapResult(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No method is set on the builder, so OkHttp sends a GET without a body.
     */
    public static HashMap<String, String> getLastReviews() {
        Request request = new Request.Builder()
                .url(AppConstants.getDomen() + "rating/reviews")
                .headers(getHeaders())
                .build();
        try {
            Response response = client.newCall(request).execute();
            return getHashMapResult(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts only the entity id to "rating" to get the teachers that can be reviewed for it.
     */
    public static HashMap<String, String> getTeacherListForReview(int entityId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("entityId", entityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody formBody = getRequestBodyJson(jsonObject);
        Request request = new Request.Builder()
                .url(AppConstants.getDomen() + "rating")
                .post(formBody)
                .headers(getHeaders())
                .build();
        try {
            Response response = client.newCall(request).execute();
            return getHashMapResult(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every JSON body in this class is sent through this helper as UTF-8 application/json.
     */
    private static RequestBody getRequestBodyJson(JSONObject jsonObject) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

    /**
     * The User-Agent is rebuilt on each request from the AppVariables singleton, so AppVariables
     * must already be initialised; the onPreExecute hooks in this document call initInstance
     * first.
     */
    private static Headers getHeaders() {
        Headers.Builder builder = new Headers.Builder()
                .add("User-Agent", "ScheduleApp/" +
                        "2.6 (" + AppVariables.getInstance().packageName + "; " +
                        "build:" + AppVariables.getInstance().versionCode + "; " +
                        AppVariables.getInstance().osVersion + ") " +
                        "okhttp/3.8.1");
        return builder.build();
    }

    /**
     * ratingCriterions and ratingTags must be non-null: iterating null throws
     * NullPointerException, which the JSONException catch does not handle.
     */
    public static HashMap<String, String> sendReview(int ratingId, ArrayList<RatingCriteria> ratingCriterions, ArrayList<RatingTag> ratingTags, String author, String review) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", ApplicationSchedule.firebaseToken);
            // JSONObject.NULL keeps the key present with a JSON null; putting a plain null would
            // drop the key instead.
            jsonObject.put("content", review == null ? JSONObject.NULL : review);
            jsonObject.put("author", author == null ? JSONObject.NULL : author);
            JSONArray criterions = new JSONArray();
            for (RatingCriteria ratingCriterion : ratingCriterions) {
                JSONObject criterion = new JSONObject();
                criterion.put("criterionId", ratingCriterion.id);
                // The cast sends the value as an int, dropping any fractional part.
                criterion.put("value", (int) ratingCriterion.value);
                criterions.put(criterion);
            }
            jsonObject.put("ratingCriteria", criterions);
            JSONArray tags = new JSONArray();
            for (RatingTag ratingTag : ratingTags) {
                // Tags go out as a flat array of ids, e.g. [3, 7], while criteria are objects with
                // criterionId and value.
                tags.put(ratingTag.id);
            }
            jsonObject.put("ratingTags", tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody formBody = getRequestBodyJson(jsonObject);
        Request request = new Request.Builder()
                .url(AppConstants.getDomen() + "rating/" + ratingId + "/reviews")
                .post(formBody)
                .headers(getHeaders())
                .build();
        try {
            Response response = client.newCall(request).execute();
            return getHashMapResult(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static HashMap<String, String> sendReviewLike(int ratingId, int reviewId, boolean like) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", ApplicationSchedule.firebaseToken);
            jsonObject.put("reaction", like ? "like" : "dislike");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reaction is posted to the review's own path; like true sends "like", false sends
        // "dislike".
        String url = AppConstants.getDomen() + "rating/reviews/" + reviewId;
        RequestBody formBody = getRequestBodyJson(jsonObject);
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .headers(getHeaders())
                .build();
        try {
            Response response = client.newCall(request).execute();
            return getHashMapResult(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the Firebase token to the rating's path, e.g. ratingId 5 posts to the domain plus
     * "rating/5".
     */
    public static HashMap<String, String> getReviews(int ratingId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", ApplicationSchedule.firebaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody formBody = getRequestBodyJson(jsonObject);
        Request request = new Request.Builder()
                .url(AppConstants.getDomen() + "rating/" + ratingId)
                .post(formBody)
                .headers(getHeaders())
                .build();
        try {
            Response response = client.newCall(request).execute();
            return getHashMapResult(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The url is used as given, not prefixed with the domain, so it must be absolute.
     */
    public static HashMap<String, String> doGetRequest(String url) {
        Request request = new Request.Builder()
                .url(url)
                .headers(getHeaders())
                .build();
        try {
            Response response = client.newCall(request).execute();
            return getHashMapResult(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the exact code "200" counts; a 201 or 204 response returns false even though OkHttp
     * reports it as successful.
     */
    public static boolean checkHashMapSuccesful(HashMap<String, String> hashMap) {
        return hashMap != null && hashMap.get("code").equals("200");
    }
}
