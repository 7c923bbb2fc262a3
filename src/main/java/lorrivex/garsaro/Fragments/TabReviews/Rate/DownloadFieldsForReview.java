/*
 * Runs the teacher's reviews request on a background thread. On the main thread it turns the
 * response body into unrated criteria and tags, which it hands to the callback that opens the rate
 * screen. The shared progress dialog is shown before the request and dismissed after it, however
 * the request ends. A failed request or a body that cannot be parsed ends in a long toast instead.
 */
package lorrivex.garsaro.Fragments.TabReviews.Rate;

import android.os.AsyncTask;
import android.widget.Toast;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Fragments.TabReviews.Models.RatingCriteria;
import lorrivex.garsaro.Fragments.TabReviews.Models.RatingTag;
import lorrivex.garsaro.Fragments.TabReviews.Models.Teacher;
import lorrivex.garsaro.Fragments.TabReviews.Review.InterfaceForDownloadFieldsReview;
import lorrivex.garsaro.Services.API;
import lorrivex.garsaro.Values.AppVariables;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import garsaro.R;

/**
 * Loads the teacher's criteria and tags, with their values left 0 for the user to rate, and
 * opens the rate screen; shows the error otherwise.
 */
public class DownloadFieldsForReview extends AsyncTask<Void, Void, HashMap<String, String>> {
    private Teacher teacher;
    private InterfaceForDownloadFieldsReview interfaceForDownloadFieldsReview;

    public DownloadFieldsForReview(Teacher teacher, InterfaceForDownloadFieldsReview interfaceForDownloadFieldsReview) {
        this.teacher = teacher;
        this.interfaceForDownloadFieldsReview = interfaceForDownloadFieldsReview;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ActivityMain.progressDialog.show();
    }

    @Override
    protected HashMap<String, String> doInBackground(Void... voids) {
        // Runs off the main thread. Its result, which may be null, is passed to onPostExecute.
        return API.getReviews(teacher.id);
    }

    @Override
    protected void onPostExecute(HashMap<String, String> hashMap) {
        super.onPostExecute(hashMap);
        ActivityMain.progressDialog.dismiss();
        ActivityMain activityMain = AppVariables.getInstance().activityMain;
        // Only a successful response is parsed. A JSONException from either array falls through to
        // the toast below, so the rate screen is never opened with half its data.
        if (API.checkHashMapSuccesful(hashMap)) {
            try {
                JSONObject jsonObject = new JSONObject(hashMap.get("body"));
                ArrayList<RatingCriteria> ratingCriteria = RatingCriteria.getRatingCriteriaFromJsonArray(jsonObject.getJSONArray("ratingCriteria"), false);
                ArrayList<RatingTag> ratingTags = RatingTag.getRatingTagsFromJsonArray(jsonObject.getJSONArray("ratingTags"), false);
                interfaceForDownloadFieldsReview.openFragmentParentRate(teacher, ratingCriteria, ratingTags);
                // Returning here skips the error toast.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The toast needs a live activity; without one, a failure shows nothing. A null map, or
        // one with no error entry, gives the generic connection message; otherwise the server's
        // message from API.getErrorMessage is shown.
        if (activityMain != null)
            Toast.makeText(activityMain, hashMap == null || hashMap.get("error") == null ? activityMain.getString(R.string.error_internet) : API.getErrorMessage(hashMap), Toast.LENGTH_LONG).show();
    }
}
