/*
 * Keeps the teacher list behind a rewarded video ad and downloads the list once the ad has been
 * watched. On creation it either loads the ad or, when the saved state says the ad was already
 * watched, downloads at once. A loaded ad turns the error screen into an access button; onRetry
 * shows the ad and onRewarded sets isAdViewed. onResume then starts the download if no content is
 * shown yet. A failed ad load grants access and downloads directly. The download task fetches one
 * response, parses the teachers and recent reviews from it, and hands both to a new
 * FragmentListTeachers shown as the content.
 */
package lorrivex.garsaro.Fragments.TabReviews.ListTeachers.ListTeachers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Fragments.HelpFragments.ConnectionCommunicator;
import lorrivex.garsaro.Fragments.TabReviews.FragmentWithDownloading;
import lorrivex.garsaro.Fragments.TabReviews.Models.Review;
import lorrivex.garsaro.Fragments.TabReviews.Models.Teacher;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Services.API;
import lorrivex.garsaro.Values.ManageEntities;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garsaro.R;

public class FragmentParentListTeachers extends FragmentWithDownloading implements ConnectionCommunicator, RewardedVideoAdListener {

    /**
     * Set only when the ad still has to be watched. After a restore with isAdViewed true it stays
     * null.
     */
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Saved in onSaveInstanceState so a recreated fragment does not ask for the ad again.
     */
    private boolean isAdViewed = false;
    private final String TAG_IS_AD_VIEWED = "TAG_IS_AD_REVIEWD";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(TAG_IS_AD_VIEWED, isAdViewed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onRetry(boolean refresh) {

        // Called from the error screen's button. After a failed download it loads the list
        // again. Otherwise showButtonSeeAd labels it as the access button, which plays the ad
        // that has already loaded.
        if (refresh && isAdViewed) {
            startDownloadTeachers();
        } else if (refresh) {
            mRewardedVideoAd.show();
        }

    }

    private void startDownloadAd(){
        // The loading screen shows while the ad loads, until onRewardedVideoAdLoaded or
        // onRewardedVideoAdFailedToLoad replaces it.
        setDownloadDownloading();
        mRewardedVideoAd.loadAd(getString(R.string.rewarded_video_identificator), new AdRequest.Builder().build());
    }

    public void startDownloadTeachers(){
        // A new task is created each time because an AsyncTask can run only once. It is kept in
        // asyncTask_downloading from the base class.
        asyncTask_downloading = getAsyncTaskDownloadTeachers(this, mRewardedVideoAd);
        asyncTask_downloading.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            isAdViewed = savedInstanceState.getBoolean(TAG_IS_AD_VIEWED);
        }

        // Only one of the two starts here: the ad load when access is not yet granted, otherwise
        // the teacher download.
        if (!isAdViewed) {

            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
            mRewardedVideoAd.setRewardedVideoAdListener(this);

            startDownloadAd();

        } else {
            startDownloadTeachers();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad instance outlives this fragment, so it must stop calling back here.
        if (mRewardedVideoAd != null)
            mRewardedVideoAd.setRewardedVideoAdListener(null);
    }

    private void showButtonSeeAd() {

        HashMap<String, String> hashMap = new HashMap<>();
        // The map uses the same keys as an API error map, so setDownloadError shows this message
        // with a button labelled with the given text. A click on that button comes back to
        // onRetry.
        hashMap.put("code", "0");
        hashMap.put("error", getString(R.string.fragment_reviews_error_ad));
        hashMap.put("button", "Получить доступ");
        setDownloadError(hashMap, getString(R.string.fragment_reviews_full), this);

    }


    /**
     * Static, so the task reaches the fragment only through the parameter it is given.
     */
    private static AsyncTask<Void, Void, HashMap<String, String>> getAsyncTaskDownloadTeachers(
            final FragmentParentListTeachers fragmentParentListTeachers, final RewardedVideoAd rewardedVideoAd) {

        return new AsyncTask<Void, Void, HashMap<String, String>>() {

            // getJSONArray throws when "teachers" is missing, and a missing field in any single
            // element throws too. One bad entry therefore turns the whole result into null.
            private ArrayList<Teacher> getTeachersFromResponse(String response){

                ArrayList<Teacher> list = new ArrayList<>();
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("teachers");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        jsonObject = jsonArray.getJSONObject(i);

                        int id = jsonObject.getInt("id");
                        String name = jsonObject.getString("name");
                        double ratingValue = jsonObject.getDouble("ratingValue");
                        int reviewCount = jsonObject.getInt("reviewCount");

                        Teacher teacher = new Teacher(id, name, ratingValue, reviewCount);
                        list.add(teacher);
                    }
                    return list;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            // Reads the "feed" array from the same body as the teachers, turning each entry's
            // nested "teacher" object into a Teacher through getSimpleTeacher. A JSONException
            // anywhere returns null for the whole list.
            private ArrayList<Review> getLastReviewsFromResponse(String response){

                ArrayList<Review> list = new ArrayList<>();
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("feed");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        jsonObject = jsonArray.getJSONObject(i);

                        int id = jsonObject.getInt("id");
                        String content = jsonObject.getString("content");
                        double ratingValue = jsonObject.getDouble("ratingValue");

                        JSONObject jsonObjectTeacher = jsonObject.getJSONObject("teacher");
                        Teacher teacher = Teacher.getSimpleTeacher(jsonObjectTeacher);

                        Review review = new Review(id, content, teacher, ratingValue);
                        list.add(review);
                    }
                    return list;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before doInBackground, so the loading screen shows first,
                // including when the download follows the ad.
                fragmentParentListTeachers.setDownloadDownloading();
            }

            @Override
            protected void onPostExecute(HashMap<String, String> hashMap) {
                super.onPostExecute(hashMap);
                // A task that outlived its fragment has no screen left to update.
                if (fragmentParentListTeachers.getActivity() == null)
                    return;

                // A failed response passes its own map to setDownloadError, whose button again
                // calls onRetry.
                if (API.checkHashMapSuccesful(hashMap)) {

                    ArrayList<Teacher> teachers = getTeachersFromResponse(hashMap.get("body"));
                    ArrayList<Review> lastReviews = getLastReviewsFromResponse(hashMap.get("body"));
                    // Null means the body was not the expected JSON.
                    if (teachers == null || lastReviews == null) {
                        fragmentParentListTeachers.setDownloadError(hashMap, fragmentParentListTeachers.getString(R.string.fragment_reviews_full), fragmentParentListTeachers);
                        return;
                    }
                    // Both lists are set before setDownloadSuccess shows the fragment, because its
                    // onCreateView reads them.
                    FragmentListTeachers fragment = FragmentListTeachers.newInstance();
                    fragment.setArrayList_teachers(teachers);
                    fragment.setArrayList_lastReviews(lastReviews);

                    fragmentParentListTeachers.setDownloadSuccess(fragment);
                } else {
                    fragmentParentListTeachers.setDownloadError(hashMap, fragmentParentListTeachers.getString(R.string.fragment_reviews_full), fragmentParentListTeachers);
                }
            }

            @Override
            protected HashMap<String, String> doInBackground(Void... voids) {

                // Runs off the UI thread. With no selected entity, entity ID 1 is requested.
                Entity entity = ManageEntities.getSelectedEntity();
                int entityID = entity == null ? 1 : entity.idEntity;
                return API.getTeacherListForReview(entityID);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toggling true and then false invalidates the options menu while leaving this fragment
        // with no menu items of its own.
        setHasOptionsMenu(true);
        setHasOptionsMenu(false);

        ActivityMain activityMain = (ActivityMain) getActivity();
        if (activityMain != null)
            activityMain.refreshActionBar(getString(R.string.fragment_reviews_full));

        // After the reward the ad closes and this fragment resumes, so the download starts here
        // once access is granted. The contentFragment check keeps it from starting again once the
        // list is shown.
        if (isAdViewed && contentFragment == null) {
            startDownloadTeachers();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The ad is ready, so the error screen switches to the access button rather than playing
        // the ad unasked.
        showButtonSeeAd();
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Closing without the reward shows the button again and loads a new ad for the next
        // attempt. With the reward already granted nothing happens here, and onResume starts the
        // download.
        if (!isAdViewed) {
            showButtonSeeAd();
            startDownloadAd();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Only the flag is set here; the download waits for onResume after the ad closes.
        isAdViewed = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Leaving the app through the ad withdraws access, so closing the ad afterwards asks for
        // it again.
        isAdViewed = false;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // If no ad can be loaded the list is not held back: access is granted and the download
        // starts at once.
        isAdViewed = true;
        startDownloadTeachers();

    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}
