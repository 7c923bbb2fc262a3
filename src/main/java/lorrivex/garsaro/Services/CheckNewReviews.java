/*
 * Fetches the count of new reviews off the main thread and, on success, pushes it to the main
 * activity and stores it in AppVariables. onPreExecute initialises AppVariables on the UI thread
 * before doInBackground calls the API, which reads it for its headers.
 */
package lorrivex.garsaro.Services;

import android.content.Context;
import android.os.AsyncTask;

import lorrivex.garsaro.Values.AppVariables;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckNewReviews extends AsyncTask<Void, Void, HashMap<String, String>> {
    String lastCheckReviews;
    Context context;

    public CheckNewReviews(String lastCheckReviews, Context context) {
        this.lastCheckReviews = lastCheckReviews;
        this.context = context;
    }

    @Override
    protected HashMap<String, String> doInBackground(Void... voids) {
        // Null on network or parsing failure, which onPostExecute then skips.
        return API.getNewReviewsCount(lastCheckReviews);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AppVariables.initInstance(context);
    }

    @Override
    protected void onPostExecute(HashMap<String, String> hashMap) {
        super.onPostExecute(hashMap);
        if (API.checkHashMapSuccesful(hashMap)) {
            String body = hashMap.get("body");
            try {
                JSONObject jsonObject = new JSONObject(body);
                // getInt throws JSONException if reviewCount is missing; then neither the activity
                // nor the stored count changes.
                int reviewCount = jsonObject.getInt("reviewCount");
                AppVariables.getInstance().activityMain.setNewReviewsCount(reviewCount);
                AppVariables.getInstance().setNewReviewsCount(reviewCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
