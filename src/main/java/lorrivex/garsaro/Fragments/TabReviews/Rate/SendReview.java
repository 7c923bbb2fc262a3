/*
 * Takes the three rate pages by position and sends their input on a background thread. On the main
 * thread it then either pops the review tab back to the teacher's page or shows the error. The
 * shared progress dialog is shown for the length of the request. The pages' values are read in
 * doInBackground, so they are whatever was entered when the task started.
 */
package lorrivex.garsaro.Fragments.TabReviews.Rate;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Fragments.FragmentMenu;
import lorrivex.garsaro.Fragments.TabReviews.Models.Teacher;
import lorrivex.garsaro.Fragments.TabReviews.Rate.RateCriteria.FragmentRateCriteria;
import lorrivex.garsaro.Fragments.TabReviews.Rate.RateMessage.FragmentRateMessage;
import lorrivex.garsaro.Fragments.TabReviews.Rate.RateTag.FragmentRateTags;
import lorrivex.garsaro.Fragments.TabReviews.Review.FragmentParentReview;
import lorrivex.garsaro.Services.API;
import lorrivex.garsaro.Values.AppVariables;

import java.util.HashMap;

import garsaro.R;

/**
 * Posts the review built from the three rate pages (criteria, tags, message). On success the user
 * is taken back to the teacher's page, which hides its review button and reloads.
 */
public class SendReview extends AsyncTask<Void, Void, HashMap<String, String>> {
    private Teacher teacher;
    private FragmentRateCriteria fragmentRateCriteria;
    private FragmentRateTags fragmentRateTags;
    private FragmentRateMessage fragmentRateMessage;

    public SendReview(Teacher teacher, Fragment[] rateFragments) {
        this.teacher = teacher;
        // The array must hold the criteria, tags and message pages at indexes 0, 1 and 2. Any
        // other order fails here with a ClassCastException.
        fragmentRateCriteria = (FragmentRateCriteria) rateFragments[0];
        fragmentRateTags = (FragmentRateTags) rateFragments[1];
        fragmentRateMessage = (FragmentRateMessage) rateFragments[2];
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ActivityMain.progressDialog.show();
    }

    @Override
    protected HashMap<String, String> doInBackground(Void... voids) {
        // All criteria are sent as the criteria page holds them, but only the tags the user
        // selected.
        return API.sendReview(teacher.id, fragmentRateCriteria.arrayList_itemCriteria,
                fragmentRateTags.getSelectedRatingTags(), fragmentRateMessage.getAuthor(), fragmentRateMessage.getContent());
    }

    @Override
    protected void onPostExecute(HashMap<String, String> hashMap) {
        super.onPostExecute(hashMap);
        ActivityMain.progressDialog.dismiss();
        ActivityMain activityMain = AppVariables.getInstance().activityMain;
        // With no activity nothing on screen is updated, not even the error toast, though the
        // progress dialog has already been dismissed.
        if (activityMain == null) return;
        if (API.checkHashMapSuccesful(hashMap)) {
            // The review tab's own fragment stack is looked up by its menu id.
            FragmentMenu fragmentMenu = activityMain.menuFragments.get(R.id.menu_review);
            // pop, not moveToFragment: leaving the rate screen that way would ask to confirm.
            if (fragmentMenu != null)
                fragmentMenu.pop();
            // The page is found by its class's simple name. If it exists, its create-review button
            // is turned off and its reviews are downloaded again, so the new review appears.
            FragmentParentReview fragmentParentReview = (FragmentParentReview) activityMain.findFragmentInStack(FragmentParentReview.class.getSimpleName());
            if (fragmentParentReview != null) {
                fragmentParentReview.setButtonReviewEnabled(false);
                fragmentParentReview.startDownloadReviews();
            }
        } else {
            // Uses the same rule as the download task: the generic connection text when there is
            // no map or no error entry, the server's message otherwise.
            Toast.makeText(activityMain, hashMap == null || hashMap.get("error") == null ? activityMain.getString(R.string.error_internet) : API.getErrorMessage(hashMap), Toast.LENGTH_LONG).show();
        }
    }
}
