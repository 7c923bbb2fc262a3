/*
 * Shows a teacher's rating page: the average rating and review count, a bar for each rating
 * criterion, a collapsible cloud of tag chips, and the reviews with like and dislike buttons. All
 * data comes in through the argument bundle built by newInstance and read back in onCreate.
 * onCreateView builds the views once and keeps them in rootView. The create-review button starts
 * DownloadFieldsForReview with this fragment, and openFragmentParentRate pushes the rating screen
 * onto the review tab's menu fragment. Like and dislike clicks update the Review and its buttons
 * at once, then send the reaction in a background task that shows a toast on failure.
 */
package lorrivex.garsaro.Fragments.TabReviews.Review;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.chip.Chip;
import android.support.design.chip.ChipGroup;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.TooltipCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Fragments.FragmentMenu;
import lorrivex.garsaro.Fragments.TabReviews.Models.RatingCriteria;
import lorrivex.garsaro.Fragments.TabReviews.Models.RatingTag;
import lorrivex.garsaro.Fragments.TabReviews.Models.Review;
import lorrivex.garsaro.Fragments.TabReviews.Models.Teacher;
import lorrivex.garsaro.Fragments.TabReviews.Rate.DownloadFieldsForReview;
import lorrivex.garsaro.Fragments.TabReviews.Rate.Parent.FragmentParentRate;
import lorrivex.garsaro.Fragments.WebView.FragmentWebView;
import lorrivex.garsaro.Services.API;
import lorrivex.garsaro.Values.AppConstants;
import lorrivex.garsaro.Values.AppVariables;

import com.bosphere.fadingedgelayout.FadingEdgeLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.ArrayList;
import java.util.HashMap;

import garsaro.R;

public class FragmentReview extends Fragment implements InterfaceForDownloadFieldsReview {

    /**
     * Assigned in onCreateView and used in onResume, which the fragment lifecycle runs after the
     * view exists.
     */
    Button button_create_review;
    private Teacher teacher;
    private ArrayList<RatingCriteria> arrayList_ratingCriteria;
    private ArrayList<RatingTag> arrayList_ratingTags;
    private ArrayList<Review> arrayList_reviews;
    /**
     * Public and read on every onResume: true hides the create-review button, and false gives it a
     * click listener.
     */
    public boolean userLeftReview;
    /**
     * Id of the review to scroll to and flash while the list is built; -1 means none.
     */
    private int clickedLastReviewId;

    /**
     * Bundle keys shared by newInstance and onCreate; each value must be read back under the key
     * it was stored with.
     */
    private static final String TAG_TEACHER = "teacher";
    private static final String TAG_RATING_CRITERIA = "rating_criteria";
    private static final String TAG_RATING_TAG = "rating_tag";
    private static final String TAG_REVIEWS = "reviews";
    private static final String TAG_USER_LEFT_REVIEW = "leftReview";
    private static final String TAG_CLICKED_LAST_REVIEW = "lastReview";


    /**
     * Stores every argument in the bundle so the framework can recreate the fragment with the same
     * data. The lists go in as Serializable, so their elements must serialize when the bundle is
     * saved.
     */
    public static FragmentReview newInstance(Teacher teacher,
                                             int clickedLastReviewId,
                                             ArrayList<RatingCriteria> arrayList_ratingCriteria,
                                             ArrayList<RatingTag> arrayList_ratingTags,
                                             ArrayList<Review> arrayList_reviews,
                                             boolean userLeftReview) {
        FragmentReview fragment = new FragmentReview();
        Bundle args = new Bundle();
        args.putSerializable(TAG_TEACHER, teacher);
        args.putSerializable(TAG_RATING_CRITERIA, arrayList_ratingCriteria);
        args.putSerializable(TAG_RATING_TAG, arrayList_ratingTags);
        args.putSerializable(TAG_REVIEWS, arrayList_reviews);
        args.putBoolean(TAG_USER_LEFT_REVIEW, userLeftReview);
        args.putInt(TAG_CLICKED_LAST_REVIEW, clickedLastReviewId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on every resume, so the listener is set again each time. When userLeftReview is true
     * the button is hidden and gets no listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        //если отзыв уже оставлен, кнопка скрывается
        if (userLeftReview)
            button_create_review.setVisibility(View.GONE);
        else
            button_create_review.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //загрузить поля для второго шага "Rate": список критериев и список тегов
                    DownloadFieldsForReview downloadFields = new DownloadFieldsForReview(teacher, FragmentReview.this);
                    downloadFields.execute();
                }
            });
    }

    /**
     * Restores all fields from the arguments. It expects getArguments to be non-null, which holds
     * when the fragment is created through newInstance.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        teacher = (Teacher)bundle.getSerializable(TAG_TEACHER);
        arrayList_ratingCriteria = (ArrayList<RatingCriteria>) bundle.getSerializable(TAG_RATING_CRITERIA);
        arrayList_ratingTags = (ArrayList<RatingTag>) bundle.getSerializable(TAG_RATING_TAG);
        arrayList_reviews = (ArrayList<Review>)bundle.getSerializable(TAG_REVIEWS);
        userLeftReview = bundle.getBoolean(TAG_USER_LEFT_REVIEW);
        clickedLastReviewId = bundle.getInt(TAG_CLICKED_LAST_REVIEW);
    }

    /**
     * Cached root view: if onCreateView runs again, the same tree is returned with its listeners
     * and its expanded or collapsed state, instead of being inflated anew.
     */
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Building runs only on the first call, so the add-view loops below never add into the
        // same layouts twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_review, container, false);
            button_create_review = rootView.findViewById(R.id.button_create_review);
            //нет критериев или тегов - показать заглушку вместо содержимого
            if (arrayList_ratingCriteria.size() == 0 || arrayList_ratingTags.size() == 0) {
                // With no criteria or no tags the placeholder replaces the whole content, so
                // reviews are hidden too, even when the list has entries.
                rootView.findViewById(R.id.linearLayout_content).setVisibility(View.GONE);
                rootView.findViewById(R.id.textView_noReviews).setVisibility(View.VISIBLE);
            } else {
                initializeHeader();
                initializeRatingCriteria();
                initializeTagChipCloud();
                initializeReviews();
            }
        }

        setHasOptionsMenu(false);
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Fills the header from teacher: the average as text and on the star bar, and the count
     * followed by the word form from getReviewCountInfo.
     */
    private void initializeHeader() {
        ((TextView)rootView.findViewById(R.id.textView_middleRating)).setText(teacher.ratingValue + "");
        ((TextView)rootView.findViewById(R.id.textView_reviewCount)).setText("Рейтинг составлен на основе " + teacher.reviewCount + " " + getReviewCountInfo(teacher.reviewCount));
        ((SimpleRatingBar) rootView.findViewById(R.id.ratingBar_middleRating)).setRating((float) teacher.ratingValue);

    }

    /**
     * Picks the word form after "на основе N". Examples: 1 and 21 give "оценки"; 0, 5, 20 and 25
     * give "оценок". The 2..20 range is checked before the last digit, so 11 gives "оценок";
     * 111 and 211 give it through the last two digits.
     */
    private String getReviewCountInfo(int reviewCount) {
        if (reviewCount == 1) return "оценки";
        if (reviewCount >= 2 && reviewCount <= 20) return "оценок";
        if (reviewCount % 10 == 1 && reviewCount % 100 != 11) return "оценки";
        return "оценок";
    }

    /**
     * Assumes the host is ActivityMain. The rating screen goes to the menu fragment of the review
     * tab, not the current tab. The analytics event is logged whenever an activity is attached,
     * even if that menu fragment is missing.
     */
    @Override
    public void openFragmentParentRate(Teacher teacher, ArrayList<RatingCriteria> arrayList_ratingCriteria, ArrayList<RatingTag> arrayList_ratingTags) {
        Activity activity = getActivity();
        if (activity != null) {
            ActivityMain activityMain = (ActivityMain)activity;
            FragmentMenu fragmentMenu = activityMain.menuFragments.get(R.id.menu_review);
            if (fragmentMenu != null)
                fragmentMenu.pushChildFragment(FragmentParentRate.newInstance(teacher, arrayList_ratingCriteria, arrayList_ratingTags), true);

            //analytics
            FirebaseAnalytics.getInstance(activityMain).logEvent("rating_reviews_add_attempt", null);
        }
    }

    /**
     * Adds one item_criteria row per criterion, each followed by a separator with no margin, so
     * the last row also has a line under it.
     */
    private void initializeRatingCriteria() {
        LinearLayout linearLayout_characteristics = rootView.findViewById(R.id.linearLayout_characteristics);

        RatingCriteria criteria;
        RelativeLayout view;
        for (int i = 0; i < arrayList_ratingCriteria.size(); i++) {
            criteria = arrayList_ratingCriteria.get(i);
            view = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_criteria, linearLayout_characteristics, false);
            setItemCriteriaView(criteria, view, false);
            linearLayout_characteristics.addView(view);
            addLineToLinearLayout(linearLayout_characteristics, false);
        }
    }

    /**
     * Inflating with the LinearLayout as parent, without attaching, gives the line
     * LinearLayout.LayoutParams, which makes the cast below valid. hasMargin indents it 10dp from
     * the left.
     */
    private void addLineToLinearLayout(LinearLayout linearLayout, boolean hasMargin) {
        View view_line = getLayoutInflater().inflate(R.layout.item_line, linearLayout, false);
        if (hasMargin) {
            LinearLayout.LayoutParams params_line = ((LinearLayout.LayoutParams) view_line.getLayoutParams());
            params_line.setMargins(AppVariables.getInstance().activityMain.getPixelsFromDp(10), 0, 0, 0);
            view_line.setLayoutParams(params_line);
        }
        linearLayout.addView(view_line);
    }

    /**
     * Shared with the toggle listener. It starts false, to match the collapsed default height in
     * the layout.
     */
    private boolean isTagsExpanded = false;
    private void initializeTagChipCloud() {
        final FadingEdgeLayout fadingEdgeLayout = rootView.findViewById(R.id.fadingEdngeLayout);
        final RelativeLayout relativeLayout_tags = rootView.findViewById(R.id.relativeLayout_tags);
        // Read from the layout before any toggle, so collapsing can return to this height.
        final int relativeLayoutDefaultHeight = ((LinearLayout.LayoutParams)relativeLayout_tags.getLayoutParams()).height;
        final ImageView imageView = rootView.findViewById(R.id.imageView_expandTags);

        ChipGroup chipGroup = rootView.findViewById(R.id.chip_group);
        TextView textView_qualities = rootView.findViewById(R.id.textView_qualities);
        textView_qualities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing restores the default height, an 80dp fading edge and the arrow at 0
                // degrees. Expanding uses wrap_content with no fade and turns the arrow 180
                // degrees. The flag flips only after the layout change.
                if (isTagsExpanded) {
                    //сжать
                    relativeLayout_tags.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, relativeLayoutDefaultHeight));
                    fadingEdgeLayout.setFadeSizes(0,0,AppVariables.getInstance().activityMain.getPixelsFromDp(80),0);
                    imageView.setRotation(0);
                } else {
                    //развернуть
                    relativeLayout_tags.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    fadingEdgeLayout.setFadeSizes(0,0,0,0);
                    imageView.setRotation(180);
                }


                isTagsExpanded = !isTagsExpanded;
            }
        });

        for (int i = 0; i < arrayList_ratingTags.size(); i++) {
            RatingTag tag = arrayList_ratingTags.get(i);

            String tagName = tag.title;
            // Example: a tag titled "X" with count 12 and percentage 40 gets the tooltip "\"X\"
            // выбрали 12 человек" and the chip text "X (40%)".
            String description = "\"" + tagName + "\"" + " выбрали " + tag.count + " человек";

            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.item_chip_for_cloud, chipGroup, false);
            TooltipCompat.setTooltipText(chip, description);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //подсказка показывается по долгому нажатию, поэтому обычное касание его имитирует
                    view.performLongClick();
                }
            });
            chip.setText(tagName + " (" + tag.percentage + "%)");
            chipGroup.addView(chip);
        }
    }

    /**
     * Builds the reviews section: a header row made from a synthetic criterion, then one item per
     * review, each followed by an indented separator.
     */
    private void initializeReviews() {
        View include_item_criteria = rootView.findViewById(R.id.include_item_criteria_for_reviews);
        LinearLayout linearLayout_reviews = rootView.findViewById(R.id.linearLayout_reviews);

        //если отзывов нет
        if (arrayList_reviews.size() == 0) {
            // An empty list hides both the header and the list and skips the rest.
            include_item_criteria.setVisibility(View.GONE);
            linearLayout_reviews.setVisibility(View.GONE);
            return;
        }
        // Value 0 hides the progress bar in setItemCriteriaView, and the title "Отзывы" makes that
        // method show the rules link, so this title must match the string compared there.
        RatingCriteria criteria = new RatingCriteria("Отзывы", 0, getString(R.string.fragment_review_reviews_descr));
        setItemCriteriaView(criteria, include_item_criteria, true);
        //add reviews
        for (int i = 0; i < arrayList_reviews.size(); i++) {
            Review review = arrayList_reviews.get(i);

            LinearLayout item_review = (LinearLayout)getLayoutInflater().inflate(R.layout.item_review, linearLayout_reviews, false);
            TextView textView_content = item_review.findViewById(R.id.textView_content);
            TextView textView_author = item_review.findViewById(R.id.textView_author);
            TextView textView_date = item_review.findViewById(R.id.textView_date);

            Button button_like = item_review.findViewById(R.id.button_like);
            Button button_dislike = item_review.findViewById(R.id.button_dislike);

            //add tags
            ChipGroup chipGroup_reviewTags = item_review.findViewById(R.id.chipGroup_review_tags);
            // Chips are added in order: the rating with a star, one transparent chip per tag, then
            // a hidden spacer.
            Chip chip;

            //rating chip
            chip = (Chip) getLayoutInflater().inflate(R.layout.item_chip_with_star, chipGroup_reviewTags, false);
            chip.setText( review.ratingValue +  "");
            chipGroup_reviewTags.addView(chip);

            //tags themselves
            for (int ii = 0; ii < review.tags.length; ii++) {
                String tag = review.tags[ii];
                chip = (Chip) getLayoutInflater().inflate(R.layout.item_chip_for_review_transparent, chipGroup_reviewTags, false);
                chip.setText(tag);
                chipGroup_reviewTags.addView(chip);
            }

            //invisible chip at the end of the group
            chip = (Chip) getLayoutInflater().inflate(R.layout.item_chip_for_cloud, chipGroup_reviewTags, false);
            chip.setText(1+"");
            // INVISIBLE rather than GONE, so the chip still takes up its space at the end of the
            // group.
            chip.setVisibility(View.INVISIBLE);
            chipGroup_reviewTags.addView(chip);

            //author's name
            if (review.author != null) {
                textView_author.setText(review.author);
            } else {
                // A null author is shown as a grey anonymous label.
                textView_author.setTextColor(getResources().getColor(android.R.color.darker_gray));
                textView_author.setText("Анонимно");
            }
            //date
            textView_date.setText(review.getReviewDate());
            //content
            textView_content.setText(review.content);
            //кнопки
            updateLikesAndDislikes(review, button_like, button_dislike);
            // Each button gets its own listener over the same review and buttons. The listener
            // tells like from dislike by the id of the clicked view.
            button_like.setOnClickListener(getClickListenerButtons(review, button_like, button_dislike));
            button_dislike.setOnClickListener(getClickListenerButtons(review, button_like, button_dislike));
            // The item is attached before the scroll check below, because the scroll request goes
            // through its parent.
            linearLayout_reviews.addView(item_review);
            addLineToLinearLayout(linearLayout_reviews, true);

            //moving scrollView to last clicked review
            if (clickedLastReviewId != -1 && clickedLastReviewId == review.id)
                moveScrollViewToViewAndBlink(item_review);
        }
    }

    private void moveScrollViewToViewAndBlink(View view) {
        // Asking the parent for child focus lets the enclosing scroll containers bring the view
        // into sight.
        ViewParent child = view.getParent();
        child.requestChildFocus(view, view);

        // Fades the background from colorBackground through grey to colorBackgroundSecondary over
        // 500 ms. ArgbEvaluator blends each colour channel, whereas plain int interpolation would
        // pass through unrelated colours. After the animation the item keeps the last colour.
        ObjectAnimator anim = ObjectAnimator.ofInt(view, "backgroundColor", /* from */ AppConstants.colorBackground ,
                     Color.GRAY, AppConstants.colorBackgroundSecondary);
        anim.setDuration(500);//ms
        anim.setEvaluator(new ArgbEvaluator());
        anim.start();
    }

    /**
     * Fills one criteria row. isReviewView is true only for the reviews header and makes the
     * description visible; otherwise the text is set but its visibility stays as the layout
     * defines it.
     */
    private void setItemCriteriaView(RatingCriteria ratingCriteria, View view, boolean isReviewView) {
        TextView textView_title = view.findViewById(R.id.textView_title);
        TextView textView_value = view.findViewById(R.id.textView_value);
        TextView textView_description = view.findViewById(R.id.textView_description);

        textView_title.setText(ratingCriteria.title);
        ProgressBar progressBar_value = view.findViewById(R.id.progressBar_value);
        //если изначально оценка имеет значение 0, то value не будет показывать
        if (ratingCriteria.value != 0) {
            progressBar_value.setVisibility(View.VISIBLE);
            // The bar's maximum is 50 and the value is scaled by 10, so values from 0 to 5 fill
            // it. The cast truncates: 4.49 gives 44.
            progressBar_value.setMax(50);
            final int progress = (int)(ratingCriteria.value * 10);
            progressBar_value.setProgress(progress);

            // Colour bands on the scaled value: up to 25 is red, 26 to 44 yellow, 45 and above
            // green. For example, 2.0 gives 20 (red), 3.5 gives 35 (yellow) and 5.0 gives 50
            // (green).
            if (progress <= 25) {
                progressBar_value.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.redAccent)));
            } else if (progress <= 44) {
                progressBar_value.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.yellowForRatingValue)));
            } else {
                progressBar_value.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.greenAccent)));
            }

            textView_value.setText(String.valueOf(ratingCriteria.value));
        } else {
            // A zero value clears the number and removes the bar.
            textView_value.setText("");
            progressBar_value.setVisibility(View.GONE);
        }
        //rules
        if (ratingCriteria.title.equals("Отзывы")) {
            // Only the reviews header has this title. Its value field becomes underlined link
            // text, and tapping it opens the rules page in a web view on the current tab's menu
            // fragment. The Html.fromHtml form with a mode flag exists from Android N on, so older
            // versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView_value.setText(Html.fromHtml("<a style='text-decoration:underline' href='https://schedule-app.example/pages/reviews/'>Правила раздела</a>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView_value.setText(Html.fromHtml("<a style='text-decoration:underline' href='https://schedule-app.example/pages/reviews/'>Правила раздела</a>"));
            }
            textView_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        ActivityMain activityMain = (ActivityMain)activity;
                        FragmentMenu fragmentMenu = activityMain.menuFragments.get(ActivityMain.selectedTabId);
                        if (fragmentMenu != null)
                            fragmentMenu.pushChildFragment(FragmentWebView.newInstance("https://schedule-app.example/pages/reviews/", null),true);
                    }
                }
            });
        }

        //описание критерии
        if (ratingCriteria.description != null) {
            // A null description leaves the field with the text from its layout.
            textView_description.setText(ratingCriteria.description);
            if (isReviewView)
                textView_description.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A click on the reaction the user already has is ignored. Otherwise any earlier reaction is
     * replaced and the buttons are redrawn before the request is sent, so they change before the
     * server answers.
     */
    private View.OnClickListener getClickListenerButtons(final Review review, final Button button_like, final Button button_dislike) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View button_like_or_dislike) {
                boolean isLike = (button_like_or_dislike.getId() == R.id.button_like);
                if (review.userReaction != null && isLike == review.userReaction)
                    return;
                //удалить существующий лайк-дизлайк
                review.deleteUserReactionIfExist();
                review.addUserReaction(isLike);
                //полюбил-разлюбил
                updateLikesAndDislikes(review, button_like, button_dislike);

                //send to remote database
                getAsyncTaskSendLike(teacher.id, review.id, isLike).execute();
            }
        };
    }

    /**
     * Static, so the task holds no reference to the fragment; the toast uses the activity from
     * AppVariables instead of the fragment's context.
     */
    private static AsyncTask<Void, Void, HashMap<String, String>> getAsyncTaskSendLike(final int teacherId, final int reviewId, final boolean newReaction) {
        return new AsyncTask<Void, Void, HashMap<String, String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(HashMap<String, String> hashMap) {
                super.onPostExecute(hashMap);
                //if execution is NOT successful - print a fail
                if (!API.checkHashMapSuccesful(hashMap)) {
                    // Only failures are reported. The counts and colours set before the request
                    // are left as they are.
                    String reactionName = (newReaction)? "лайка" : "дизлайка";
                    Toast toast = Toast.makeText(AppVariables.getInstance().activityMain, "Произошла ошибка при отправке " + reactionName, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            @Override
            protected HashMap<String, String> doInBackground(Void... voids) {
                // Runs on a background thread, and its result is handed to onPostExecute on the
                // main thread.
                return API.sendReviewLike(teacherId, reviewId, newReaction);
            }
        };
    }

    /**
     * Shows both counts and colours the buttons from the three-state userReaction. Only the button
     * matching the user's reaction gets a reaction colour, and the other stays grey.
     */
    private void updateLikesAndDislikes(Review review, Button button_like, Button button_dislike) {
        button_like.setText(review.likeCount + "");
        button_dislike.setText(review.dislikeCount + "");
        if (review.userReaction == null) {
            setColorForButtonReaction(button_like, getColorForUserReaction(null));
            setColorForButtonReaction(button_dislike, getColorForUserReaction(null));
        } else {
            if (review.userReaction) { //если юзер полюбил
                setColorForButtonReaction(button_like, getColorForUserReaction(true));
                setColorForButtonReaction(button_dislike, getColorForUserReaction(null));
            } else { //если юзер дизнул
                setColorForButtonReaction(button_like, getColorForUserReaction(null));
                setColorForButtonReaction(button_dislike, getColorForUserReaction(false));
            }
        }
    }



    private void setColorForButtonReaction(Button button, int color) {
        // Index 0 is the left compound drawable. mutate gives it its own state, so the tint does
        // not reach other views that share the same drawable resource.
        Drawable drawableLike = button.getCompoundDrawables()[0];
        drawableLike = DrawableCompat.wrap(drawableLike);
        drawableLike = drawableLike.mutate();
        DrawableCompat.setTint(drawableLike, color);
        // Below API 23 wrap returns a new drawable, which the button shows only once set on it.
        button.setCompoundDrawablesWithIntrinsicBounds(drawableLike, null, null, null);

        button.setTextColor(color);
    }

    /**
     * Null means no reaction and gives grey. True gives the green like colour, and false gives the
     * red dislike colour.
     */
    private int getColorForUserReaction(Boolean reaction) {
        if (reaction == null) return getResources().getColor(android.R.color.darker_gray);
        if (reaction) return getResources().getColor(android.R.color.holo_green_light);//like
        return getResources().getColor(android.R.color.holo_red_light);
    }
}
