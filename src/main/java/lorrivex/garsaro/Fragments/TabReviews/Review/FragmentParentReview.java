/*
 * Downloads one teacher's reviews and, once they arrive, builds a FragmentReview to show them,
 * using the download states inherited from FragmentWithDownloading. onCreate reads the teacher and
 * clickedLastReview and starts the download at once; onRetry starts it again. The AsyncTask marks
 * the fragment as downloading and calls API.getReviews with the teacher's id off the main thread.
 * Back on the main thread, it parses the response body into rating criteria, tags, reviews and the
 * teacher's totals. A successful response ends in setDownloadSuccess, even when only part of the
 * data was parsed. A failed one goes to setDownloadError.
 */
package lorrivex.garsaro.Fragments.TabReviews.Review;

import android.os.AsyncTask;
import android.os.Bundle;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Fragments.HelpFragments.ConnectionCommunicator;
import lorrivex.garsaro.Fragments.TabReviews.FragmentWithDownloading;
import lorrivex.garsaro.Fragments.TabReviews.Models.RatingCriteria;
import lorrivex.garsaro.Fragments.TabReviews.Models.RatingTag;
import lorrivex.garsaro.Fragments.TabReviews.Models.Review;
import lorrivex.garsaro.Fragments.TabReviews.Models.Teacher;
import lorrivex.garsaro.Services.API;
import lorrivex.garsaro.Values.AppConstants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garsaro.R;

public class FragmentParentReview extends FragmentWithDownloading implements ConnectionCommunicator {
	/**
	 * Teacher that user has clicked.  
	 */
	private Teacher teacher;
	/**
	 * Position of the last clicked review.
	 */
	private int clickedLastReview; 
		
	/**
	 * Bundle keys shared by newInstance, onCreate and onSaveInstanceState.
	 */
	private static final String TAG_CLICKED_TEACHER = "teacher";
	private static final String TAG_CLICKED_LAST_REVIEW = "lastReview";

	/**
	 * Creates FragmentParentReview.
	 * @param clickedTeacher Clicked teacher. Reviews will be downloaded for him.
	 * @param clickedLastReview Clicked last review.
	 * @return New instance of FragmentParentReview
	 */
	public static FragmentParentReview newInstance(Teacher clickedTeacher, int clickedLastReview) {
		final FragmentParentReview myFragment = new FragmentParentReview();
		final Bundle args = new Bundle();
		args.putSerializable(TAG_CLICKED_TEACHER, clickedTeacher);
		args.putInt(TAG_CLICKED_LAST_REVIEW, clickedLastReview);
		myFragment.setArguments(args);
		return myFragment;
	}

	public void setButtonReviewEnabled(boolean value) {
		if(contentFragment != null) 
			((FragmentReview) contentFragment).userLeftReview = true;
	}

	@Override
	public void onRetry(boolean isDownloadError) {
		startDownloadReviews(); 
	}
	
	/**
	 * Runs AsyncTask for downloading reviews for current {@link #teacher}. 
	 */
	public void startDownloadReviews() {
		// The task is stored in the inherited asyncTask_downloading field before it runs. Each
		// call creates a new task, because an AsyncTask can be executed only once.
		asyncTask_downloading =	getAsyncTaskDownloadReviews(teacher, clickedLastReview, this);
		asyncTask_downloading.execute();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Bundle args = getArguments();
		// Arguments set by newInstance take precedence; saved state is read only when the fragment
		// has no arguments.
		if(args != null) {
			teacher = (Teacher) args.getSerializable(TAG_CLICKED_TEACHER);
			clickedLastReview = args.getInt(TAG_CLICKED_LAST_REVIEW);
		} else {
			teacher = (Teacher) savedInstanceState.getSerializable(TAG_CLICKED_TEACHER);
			clickedLastReview = savedInstanceState.getInt(TAG_CLICKED_LAST_REVIEW);
		}
		// The download starts in onCreate, before any view exists, so its result is delivered
		// through the inherited download-state methods.
		startDownloadReviews();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable(TAG_CLICKED_TEACHER, teacher);
		savedInstanceState.putInt(TAG_CLICKED_LAST_REVIEW, clickedLastReview);
	}
	
	@Override
    public void onResume() {
    	super.onResume();
	    setHasOptionsMenu(true);
	    setHasOptionsMenu(false);
		// getActivity returns null while the fragment is detached, so the action bar title is set
		// to the teacher's name only when an activity is present.
		final ActivityMain activityMain = ((ActivityMain) getActivity());
		if(activityMain != null)
			activityMain.refreshActionBar(teacher.name);
    }
	
	/**
	 * Creates AsyncTask for downloading reviews through API connection.
	 * @param teacher Teacher with specified id
	 * @param clickedLastReview Clicked last review.
	 * @return New instance of AsyncTask
	 */
	private static AsyncTask<Void, Void, HashMap<String, String>> getAsyncTaskDownloadReviews(
			final Teacher teacher, final int clickedLastReview, final FragmentParentReview fragmentParentReview) {
		// The task is built in a static method and reaches the fragment only through the
		// fragmentParentReview parameter.
		return new AsyncTask<Void, Void, HashMap<String, String>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				fragmentParentReview.setDownloadDownloading();
			}

			@Override
			protected HashMap<String, String> doInBackground(Void... voids) {
				// Returns the raw API result map; onPostExecute checks it and reads its "body"
				// entry.
				return API.getReviews(teacher.id);
			}

			private ArrayList<Review> getReviewsFromJsonArray(JSONArray jsonArray_reviews) {
				ArrayList<Review> reviews = new ArrayList<>();
				for(int i = 0; i < jsonArray_reviews.length(); i++) {
			
					// Each review is parsed in its own try block. A review with a missing field,
					// or a date that dateFormatDay cannot parse, is logged and skipped while the
					// others are kept.
					try {
						final JSONObject itemReview = jsonArray_reviews.getJSONObject(i);
						int id = itemReview.getInt("id");
						// A JSON null author becomes a Java null rather than the string "null".
						String author = itemReview.isNull("author") ? null : itemReview.getString("author");
						String content = itemReview.getString("content");
						String date = itemReview.getString("date");
						Date dateReview = AppConstants.dateFormatDay.parse(date);
						double ratingValueReview = itemReview.getDouble("ratingValue");

						JSONArray jsonArray_tags = itemReview.getJSONArray("tags");
						String[] tags = new String[jsonArray_tags.length()];
						for (int j = 0; j < jsonArray_tags.length(); j++)
							tags[j] = jsonArray_tags.getString(j);

						final JSONObject jsonObject_reactions = itemReview.getJSONObject("reactions");
						int likeCount = jsonObject_reactions.getInt("likeCount");
						int dislikeCount = jsonObject_reactions.getInt("dislikeCount");

						// userReaction stays null when the server sends null or omits it; "like"
						// gives true and any other string gives false.
						Boolean userReaction = null;
						if (!jsonObject_reactions.isNull("userReaction"))
							userReaction = jsonObject_reactions.getString("userReaction").equals("like");
						// userReaction содержит true - лайк, false - дизлайк

						reviews.add(new Review(id, author, content, ratingValueReview,
								tags, likeCount, dislikeCount, userReaction, dateReview));
					} catch (JSONException | ParseException e) {
						e.printStackTrace();
					}
				}
				return reviews;
			}

			@Override
			protected void onPostExecute(HashMap<String, String> hashMap_result) {
				super.onPostExecute(hashMap_result);
				
				// Stays null until one of the newInstance calls below returns, and the finally
				// block checks it.
				FragmentReview fragmentReview = null;
				if (API.checkHashMapSuccesful(hashMap_result)) {
					ArrayList<RatingCriteria> ratingCriterias = null;
					ArrayList<RatingTag> ratingTags = null;
					ArrayList<Review> reviews = null;
					
					try {
						final JSONObject jsonObject = new JSONObject(hashMap_result.get("body"));
						// Извлекаю критерии оценивания
						final JSONArray jsonArray_ratingCriterias = jsonObject.getJSONArray("ratingCriteria");
						ratingCriterias = RatingCriteria.getRatingCriteriaFromJsonArray(jsonArray_ratingCriterias, true);
	
						// Извлекаю теги
						final JSONArray jsonArray_ratingTags = jsonObject.getJSONArray("ratingTags");
						ratingTags = RatingTag.getRatingTagsFromJsonArray(jsonArray_ratingTags, true);
	
						final JSONArray jsonArray_reviews = jsonObject.getJSONArray("reviews");
						reviews = getReviewsFromJsonArray(jsonArray_reviews);
											
						// These assignments change the same Teacher object the fragment holds, so
						// FragmentReview receives the updated rating and review count.
						teacher.ratingValue = jsonObject.getDouble("ratingValue");
						teacher.reviewCount = jsonObject.getInt("reviewCount"); // Узнаем количество отзывов
						
						final boolean userLeftReview = jsonObject.getBoolean("userLeftReview");
					
						fragmentReview = FragmentReview.newInstance(teacher, clickedLastReview, 
								ratingCriterias, ratingTags, reviews, userLeftReview);
					} catch (JSONException e) {
						e.printStackTrace();
						fragmentReview = FragmentReview.newInstance(teacher, clickedLastReview, 
								ratingCriterias, ratingTags, reviews, false);
					} 
					finally {
						// Unexpected failure: still show what has been parsed so far
						if (fragmentReview == null)
							fragmentReview = FragmentReview.newInstance(teacher, clickedLastReview, 
									ratingCriterias, ratingTags, reviews, false);
						// After a successful response, the finally block hands a FragmentReview to
						// setDownloadSuccess, building a fallback when no earlier branch produced
						// one.
						fragmentParentReview.setDownloadSuccess(fragmentReview);
					}
				} else {
					// The tab name comes from the fragment's string resources and is passed with
					// the result map to setDownloadError.
					final String nameTab = fragmentParentReview.getString(R.string.fragment_review_of_teacher);
					fragmentParentReview.setDownloadError(hashMap_result, nameTab, fragmentParentReview);
				}
			}

		};
	}
}
