/*
 * Downloads the latest reviews as soon as it is created and shows them through
 * FragmentListLastReviews. FragmentWithDownloading supplies the loading, error and content
 * children. The task calls setDownloadDownloading before running API.getLastReviews in the
 * background. Back on the main thread, it checks the response with API.checkHashMapSuccesful and
 * parses the "body" JSON array into Review objects. It then calls setDownloadSuccess or
 * setDownloadError. The fragment is its own ConnectionCommunicator, so a retry from the error
 * screen, or from onStart in the error state, starts a new download.
 */
package lorrivex.garsaro.Fragments.TabReviews.ListTeachers.ListLastReviews;

import android.os.AsyncTask;
import android.os.Bundle;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Fragments.HelpFragments.ConnectionCommunicator;
import lorrivex.garsaro.Fragments.TabReviews.FragmentWithDownloading;
import lorrivex.garsaro.Fragments.TabReviews.Models.Review;
import lorrivex.garsaro.Fragments.TabReviews.Models.Teacher;
import lorrivex.garsaro.Services.API;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garsaro.R;

public class FragmentParentListLastReviews extends FragmentWithDownloading implements ConnectionCommunicator {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: super sets PENDING, then execute runs onPreExecute synchronously and sets
        // DOWNLOADING. Starting here rather than in onCreateView means a rebuilt view does not
        // download again.
        startDownloadLastReviews();
    }

    /**
     * A new task is made each time, because an AsyncTask instance runs only once. A previous
     * reference is overwritten without being cancelled.
     */
    public void startDownloadLastReviews() {
        asyncTask_downloading = FragmentParentListLastReviews.getAsyncTaskDownloadLastReviews(this);
        asyncTask_downloading.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The net effect is that this fragment contributes no options menu.
        setHasOptionsMenu(true);
        setHasOptionsMenu(false);
        ActivityMain activityMain = ((ActivityMain)getActivity());
        if (activityMain != null) {
            // The title matches the string used for the error screen.
            activityMain.refreshActionBar(getString(R.string.fragment_reviews_last));
        }
    }

    //Повторная загрузка после ошибки
    @Override
    public void onRetry(boolean isRetry) {
        // isRetry is ignored, so every retry, including onStart's onRetry(false), downloads again.
        startDownloadLastReviews();
    }

    //Async task для получения списка последних отзывов
    private static AsyncTask<Void, Void, HashMap<String, String>> getAsyncTaskDownloadLastReviews(final FragmentParentListLastReviews fragmentParentListLastReviews) {

        return new AsyncTask<Void, Void, HashMap<String, String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                fragmentParentListLastReviews.setDownloadDownloading();
            }

            @Override
            protected HashMap<String, String> doInBackground(Void... voids) {
                // Runs off the main thread. The returned map is what checkHashMapSuccesful
                // inspects, and it carries the response text under "body".
                return API.getLastReviews();
            }

            @Override
            protected void onPostExecute(HashMap<String, String> params) {
                super.onPostExecute(params);

                if (API.checkHashMapSuccesful(params)) {
                    //Преобразуем json в список
                    ArrayList<Review> arrayList_lastReviews = getReviewsFromJson(params.get("body"));

                    // A parse failure is reported like a failed request, with the same params.
                    if (arrayList_lastReviews == null) {
                        fragmentParentListLastReviews.setDownloadError(params, fragmentParentListLastReviews.getString(R.string.fragment_reviews_last), fragmentParentListLastReviews);
                        return;
                    }

                    //Если не было ошибок при получении данных, то открываем фрагмент со списком отзывов
                    FragmentListLastReviews fragmentListLastReviews = FragmentListLastReviews.newInstance(arrayList_lastReviews);
                    fragmentParentListLastReviews.setDownloadSuccess(fragmentListLastReviews);
                } else {
                    fragmentParentListLastReviews.setDownloadError(params, fragmentParentListLastReviews.getString(R.string.fragment_reviews_last), fragmentParentListLastReviews);
                }
            }

            //Преобразуем json в список
            ArrayList<Review> getReviewsFromJson(String json) {

                try {
                    ArrayList<Review> arrayList_lastReview = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(json);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int id = jsonObject.getInt("id");
                        String content = jsonObject.getString("content");
                        double ratingValue = jsonObject.getDouble("ratingValue");
                        JSONObject jsonObject_teacher = jsonObject.getJSONObject("teacher");
                        Teacher teacher = Teacher.getSimpleTeacher(jsonObject_teacher);

                        Review review = new Review(id, content, teacher, ratingValue);
                        arrayList_lastReview.add(review);
                    }

                    return arrayList_lastReview;

                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
    }
}
