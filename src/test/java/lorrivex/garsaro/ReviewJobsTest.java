/*
 * Robolectric tests of the reviews tab against the test server shared by the whole run. Each test
 * resets the app's singletons, launches ActivityMain, drives it with taps, and checks the views
 * along with the server's request counts and stored JSON. Downloads and posts finish on background
 * threads and post to the main looper, so the tests wait on waitFor. Tests that edit the server's
 * data put it back in finally blocks, because every later test reads the same data.
 */
package lorrivex.garsaro;

import android.graphics.Rect;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import garsaro.R;
import lorrivex.garsaro.Fragments.TabReviews.ListTeachers.ListTeachers.TeacherAdapter;
import lorrivex.garsaro.Fragments.TabReviews.Models.RatingCriteria;
import lorrivex.garsaro.Fragments.TabReviews.Models.RatingTag;
import lorrivex.garsaro.Fragments.TabReviews.Models.Review;
import lorrivex.garsaro.Fragments.TabReviews.Models.Teacher;
import lorrivex.garsaro.Fragments.TabReviews.Rate.Parent.FragmentParentRate;
import lorrivex.garsaro.Fragments.TabReviews.Rate.Parent.FragmentRatePagerAdapter;

import static lorrivex.garsaro.AppHarness.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {
    @Before
    public void setUp() throws Exception {
        // Each test starts with a fresh AppVariables on this test's Application, with the daily
        // checks already marked done.
        reset();
    }

    private static ActivityMain openTab() {
        // Group 101 is saved through the app's parser before launch.
        select(101, false);
        ActivityMain activity = launch().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.menu_review);
        // The teacher ListView appears only after the rating download has answered, so it signals
        // that the tab has loaded.
        waitFor(() -> activity.findViewById(R.id.listView) != null);
        idle();
        return activity;
    }

    private static ActivityMain openTeacher(int position) {
        ActivityMain activity = openTab();
        // Waits for the user id that reactions and reviews are sent under before any teacher is
        // opened.
        waitFor(() -> ApplicationSchedule.firebaseToken != null);
        ListView list = activity.findViewById(R.id.listView);
        // The list has one header view at position 0 (see the header count checks below), so
        // position 1 is the first teacher.
        list.performItemClick(list.getChildAt(position), position, 0);
        // The create-review button exists only on a loaded teacher's page.
        waitFor(() -> activity.findViewById(R.id.button_create_review) != null);
        idle();
        return activity;
    }

    /** Texts of the shown views with this id under root, in layout order. */
    static List<String> texts(View root, int id) {
        // Walks depth-first, so texts come out in layout order. Views that are not shown are
        // skipped. A shown view with this id that is not a TextView would throw on the cast.
        List<String> found = new ArrayList<>();
        if (root.getId() == id && root.isShown()) found.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    private static int color(int id) {
        // Resolved through the application's resources, so the value can be compared with the
        // tints and text colours the app sets.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    private static Fragment[] ratePages(ActivityMain activity) {
        // registeredFragments holds the pager's page fragments by position. An entry stays null
        // until that page has been made.
        return ((FragmentRatePagerAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter()).registeredFragments;
    }

    private static JSONArray serverReviews() throws Exception {
        // This is the server's live JSON, so a change made here is seen by the next request.
        return server().data().getJSONObject("rating").getJSONArray("reviews");
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void tabListsTeachersSortsAndSearches() {
        // Counted before the tab opens, so the assertion below shows the tab made exactly one
        // rating request.
        int before = server().requestCount("tpu/rating");
        ActivityMain activity = openTab();
        assertEquals(before + 1, server().requestCount("tpu/rating"));
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(List.of("Иванов Пётр Сергеевич", "Кузнецов Дмитрий Олегович", "Смирнова Анна Викторовна"), texts(list, R.id.textView_name));
        assertEquals(List.of("3 оценки", "1 оценка", "2 оценки"), texts(list, R.id.textView_reviewCount));
        RecyclerView carousel = activity.findViewById(R.id.recyclerView_lastReviews);
        assertEquals(5, carousel.getAdapter().getItemCount());
        assertEquals("Кузнецов Дмитрий Олегович", texts(carousel, R.id.textView_teacher).get(0));
        // Reads the carousel's global-layout listener count. Refreshing its data and letting the
        // frames run must not register another listener.
        int listeners = layoutListeners(carousel);
        carousel.getAdapter().notifyDataSetChanged();
        settle();
        assertEquals(listeners, layoutListeners(carousel));

        // Sorting by review count puts the most reviewed teacher first: 3, then 2, then 1.
        activity.findViewById(R.id.chip_sort_by_reviews_count).performClick();
        idle();
        assertEquals(List.of("3 оценки", "2 оценки", "1 оценка"), texts(list, R.id.textView_reviewCount));
        assertTrue(activity.findViewById(R.id.chip_sort_by_reviews_count).isSelected());

        SearchView search = (SearchView) activity.toolbar.getMenu().findItem(R.id.searchView).getActionView();
        // Expands the search view, as the user's tap on its icon would, before the query is typed.
        search.findViewById(R.id.search_button).performClick();
        search.setQuery("см", false);
        // Filtering uses the name, so "см" leaves only one teacher. While a query is active the
        // list header is gone, and it returns once search is closed.
        waitFor(() -> texts(list, R.id.textView_name).equals(List.of("Смирнова Анна Викторовна")));
        assertEquals(0, list.getHeaderViewsCount());
        search.setQuery("", false);
        search.findViewById(R.id.search_close_btn).performClick();
        waitFor(() -> texts(list, R.id.textView_name).size() == 3);
        assertEquals(1, list.getHeaderViewsCount());
    }

    private static int layoutListeners(View view) {
        // Reaches into the observer's private listener list through reflection and calls size on
        // it.
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(view.getViewTreeObserver(), "mOnGlobalLayoutListeners"), "size");
    }

    @Test
    public void teacherListRetriesAfterErrorAndSurvivesRotation() throws Exception {
        select(101, false);
        ActivityController<ActivityMain> controller = launch();
        // Counted after launch, so only the tab's own rating requests are counted.
        int before = server().requestCount("tpu/rating");
        ((BottomNavigationView) controller.get().findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.menu_review);
        // Runs the pending transactions of the activity and of the tab's child manager, so the
        // tab's fragment exists when the rotation saves state.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        controller.get().menuFragments.get(R.id.menu_review).getChildFragmentManager().executePendingTransactions();
        // Rotated before the ad answers: only the new screen downloads the list.
        controller = rotate(controller);
        ActivityMain rotated = controller.get();
        waitFor(() -> rotated.findViewById(R.id.listView) != null);
        assertEquals(before + 1, server().requestCount("tpu/rating"));

        // With teachers removed from the server data, the rating requests fail, so the screens end
        // in the retry state.
        JSONArray teachers = server().data().getJSONArray("teachers");
        server().data().remove("teachers");
        try {
            // Held, the server keeps the downloads of the screen between the two rotations running.
            synchronized (server()) {
                controller = rotate(rotate(controller));
            }
            ActivityMain shown = controller.get();
            // Both conditions are needed: the request count shows the held requests were answered,
            // and the retry button shows that the last screen took the error.
            waitFor(() -> server().requestCount("tpu/rating") >= before + 4 && shown.findViewById(R.id.button_retry) != null);
        } finally {
            // Restored in finally so that a failure here does not leave later tests without
            // teachers.
            server().data().put("teachers", teachers);
        }
        ActivityMain last = controller.get();
        // With the data back, retry loads the list on the same screen.
        last.findViewById(R.id.button_retry).performClick();
        waitFor(() -> last.findViewById(R.id.listView) != null);
    }

    @Test
    public void viewMoreListsReviewsAndOpensTeacherAtReview() {
        ActivityMain activity = openTab();
        int before = server().requestCount("rating/reviews");
        // Opens the full list of latest reviews with exactly one rating/reviews request.
        activity.findViewById(R.id.relativeLayout_viewMore).performClick();
        waitFor(() -> activity.findViewById(R.id.recyclerView) != null);
        idle();
        assertEquals(before + 1, server().requestCount("rating/reviews"));
        RecyclerView reviews = activity.findViewById(R.id.recyclerView);
        assertEquals(5, reviews.getAdapter().getItemCount());
        // Scrolls so that the fifth review's row is laid out before it is looked up by its text.
        reviews.scrollToPosition(4);
        idle();
        String content = "Очень понятно объясняет, на лекциях интересно.";
        ((View) withText(reviews, content).get(0).getParent().getParent()).performClick();
        waitFor(() -> activity.findViewById(R.id.linearLayout_reviews) != null);
        idle();
        // The teacher's page opens at that review: the bar shows its teacher, and the page is
        // scrolled down until the review's text is in view.
        assertEquals("Иванов Пётр Сергеевич", activity.getSupportActionBar().getTitle());
        ScrollView scroll = (ScrollView) activity.findViewById(R.id.linearLayout_content).getParent();
        assertTrue(scroll.getScrollY() > 0);
        assertTrue(withText(scroll, content).get(0).getLocalVisibleRect(new Rect()));
    }

    @Test
    public void teacherPageShowsRatingAndSendsReactions() throws Exception {
        ActivityMain activity = openTeacher(1);
        View page = activity.findViewById(R.id.linearLayout_content);
        // Values are shown with one decimal, and the review count is written with its plural word.
        assertEquals(List.of("4.2"), texts(page, R.id.textView_middleRating));
        assertEquals(List.of("Рейтинг составлен на основе 3 оценок"), texts(page, R.id.textView_reviewCount));
        ViewGroup criteria = activity.findViewById(R.id.linearLayout_characteristics);
        assertEquals(List.of("4.7", "3.7", "4.3", "4.0"), texts(criteria, R.id.textView_value));
        // The bar tint follows the value: here 4.7 gets greenAccent and 4.3 gets
        // yellowForRatingValue.
        assertEquals(color(R.color.greenAccent), ((ProgressBar) criteria.getChildAt(0).findViewById(R.id.progressBar_value)).getProgressTintList().getDefaultColor());
        assertEquals(color(R.color.yellowForRatingValue), ((ProgressBar) criteria.getChildAt(2).findViewById(R.id.progressBar_value)).getProgressTintList().getDefaultColor());
        ViewGroup cloud = activity.findViewById(R.id.chip_group);
        // Each of the 14 tag chips carries its share in percent.
        assertEquals(14, cloud.getChildCount());
        assertEquals("Понятно объясняет (67%)", ((TextView) cloud.getChildAt(0)).getText().toString());
        View reviews = activity.findViewById(R.id.linearLayout_reviews);
        // Reviews come newest first, and a review without a name shows Анонимно as its author.
        assertEquals(List.of("Анонимно", "Анонимно", "Анна"), texts(reviews, R.id.textView_author));
        assertEquals(List.of("07.10.2024", "05.10.2024", "01.10.2024"), texts(reviews, R.id.textView_date));
        View anna = (View) withText(reviews, "Анна").get(0).getParent().getParent();
        // Anna's review shows its rating and each of its tags exactly once.
        for (String chip : new String[]{"4.5", "Понятно объясняет", "Интересные лекции", "Справедливо оценивает"})
            assertEquals(1, withText(anna, chip).size());

        TextView like = anna.findViewById(R.id.button_like), dislike = anna.findViewById(R.id.button_dislike);
        JSONObject review = serverReviews().getJSONObject(0);
        // The server stores reactions keyed by this user id.
        String user = ApplicationSchedule.firebaseToken;
        try {
            // A like updates the row at once, before the server answers: likes go from 2 to 3 and
            // the button turns green.
            like.performClick();
            assertEquals("3", like.getText().toString());
            assertEquals(color(android.R.color.holo_green_light), like.getCurrentTextColor());
            waitFor(() -> "like".equals(review.optJSONObject("reactions").optString(user)));
            // A dislike replaces the like: likes fall back to 2, dislikes rise from 1 to 2, and
            // the like button turns grey again.
            dislike.performClick();
            assertEquals(List.of("2", "2"), List.of(like.getText().toString(), dislike.getText().toString()));
            assertEquals(color(android.R.color.darker_gray), like.getCurrentTextColor());
            assertEquals(color(android.R.color.holo_red_light), dislike.getCurrentTextColor());
            waitFor(() -> "dislike".equals(review.optJSONObject("reactions").optString(user)));
            // With the review's id changed on the server, the next reaction fails and must show
            // the error toast.
            review.put("id", 999);
            like.performClick();
            waitFor(() -> "Произошла ошибка при отправке лайка".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restores the id and removes this user's reaction, so later tests see the data as it
            // was.
            review.put("id", 1);
            review.getJSONObject("reactions").remove(user);
        }
        // Tapping a criterion's value opens a web page fragment.
        activity.findViewById(R.id.include_item_criteria_for_reviews).findViewById(R.id.textView_value).performClick();
        waitFor(() -> activity.findFragmentInStack("FragmentWebView") != null);
    }

    @Test
    public void teacherWithoutCriteriaShowsEmptyText() throws Exception {
        JSONObject rating = server().data().getJSONObject("rating");
        JSONArray criteria = rating.getJSONArray("criteria");
        rating.put("criteria", new JSONArray());
        try {
            // With an empty criteria list, the page shows only the empty text and hides its
            // content.
            ActivityMain activity = openTeacher(1);
            assertTrue(activity.findViewById(R.id.textView_noReviews).isShown());
            assertFalse(activity.findViewById(R.id.linearLayout_content).isShown());
        } finally {
            rating.put("criteria", criteria);
        }
    }

    /** Removes this user's reviews from the shared server again. */
    private static void removeReviewsOf(String user) throws Exception {
        // Walks backwards, so removing an entry never shifts the entries still to be checked.
        JSONArray all = serverReviews();
        for (int i = all.length() - 1; i >= 0; i--)
            if (user.equals(all.getJSONObject(i).optString("userId"))) all.remove(i);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void leaveReviewThroughThreePages() throws Exception {
        ActivityMain activity = openTeacher(2);
        String user = ApplicationSchedule.firebaseToken;
        activity.findViewById(R.id.button_create_review).performClick();
        waitFor(() -> activity.findViewById(R.id.viewPager) != null);
        idle();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        Fragment[] pages = ratePages(activity);
        View next = pages[0].getView().findViewById(R.id.button_next);
        ListView criteria = pages[0].getView().findViewById(R.id.listView);
        assertEquals(4, criteria.getChildCount());
        // Next stays off until every criterion has a mark; each tap here gives a mark of four.
        for (int i = 0; i < 4; i++) {
            assertFalse(next.isEnabled());
            criteria.getChildAt(i).findViewById(R.id.four).performClick();
            idle();
        }
        assertTrue(next.isEnabled());
        next.performClick();
        assertEquals(1, pager.getCurrentItem());

        next = pages[1].getView().findViewById(R.id.button_next);
        ViewGroup tags = pages[1].getView().findViewById(R.id.chipGroup);
        // Two tags leave Next off and a third turns it on. The other rate test shows that an
        // eleventh tag turns it off again.
        tags.getChildAt(0).performClick();
        tags.getChildAt(4).performClick();
        assertFalse(next.isEnabled());
        tags.getChildAt(7).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        assertEquals(2, pager.getCurrentItem());

        // Back on the rate screen asks for confirmation; Продолжить keeps the rate screen on top
        // of the tab's stack.
        activity.onBackPressed();
        assertEquals(1, withText(dialogView(), "Закончить оценку преподавателя?").size());
        click(dialogView(), "Продолжить");
        assertEquals("FragmentParentRate", activity.menuFragments.get(R.id.menu_review).stack.peek());
        // Reselecting the tab asks once too.
        int shown = ShadowDialog.getShownDialogs().size();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.menu_review);
        idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        click(dialogView(), "Продолжить");

        View message = pages[2].getView();
        TextView author = message.findViewById(R.id.editText_author), content = message.findViewById(R.id.editText_content);
        author.setText("Студент");
        content.setText("Объясняет на примерах.");
        try {
            // This review by the same user for teacher 203, already on the server, makes the first
            // send fail with the duplicate message.
            serverReviews().put(new JSONObject().put("id", 100).put("teacherId", 203).put("userId", user)
                    .put("created", "2024-01-01T00:00:00"));
            click(message, "Отправить");
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Вы уже оставили отзыв об этом преподавателе"));
            // Once it is removed, the send succeeds. The pop returns to the teacher's page, which
            // lists the new review first and hides the create button.
            removeReviewsOf(user);
            click(message, "Отправить");
            waitFor(() -> "FragmentParentReview".equals(activity.menuFragments.get(R.id.menu_review).stack.peek())
                    && withText(activity.findViewById(R.id.linearLayout_reviews), "Объясняет на примерах.").size() == 1);
            assertEquals(List.of("Студент", "Борис"), texts(activity.findViewById(R.id.linearLayout_reviews), R.id.textView_author));
            assertFalse(activity.findViewById(R.id.button_create_review).isShown());
        } finally {
            // Removed again in finally, so other tests see none of this user's reviews.
            removeReviewsOf(user);
        }
    }

    @Test
    public void teacherAdapterSortsAndPicksPluralWord() {
        // These counts cover every Russian plural form: 1 and 21 take оценка, 2 and 22 take
        // оценки, and 0, 5, 11, 14 and 111 take оценок. The teens take the many form whatever
        // their last digit.
        int[] counts = {0, 1, 2, 5, 11, 14, 21, 22, 111};
        ArrayList<Teacher> teachers = new ArrayList<>();
        // (i * 3) % 5 gives the ratings 0, 3, 1, 4, 2, 0, 3, 1, 4. A rating of 0 hides the rating
        // bar.
        for (int i = 0; i < counts.length; i++) teachers.add(new Teacher(i, "Т" + i, (i * 3) % 5, counts[i]));
        TeacherAdapter adapter = new TeacherAdapter(LayoutInflater.from(RuntimeEnvironment.getApplication()), teachers);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < counts.length; i++)
            words.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.textView_reviewCount)).getText().toString());
        assertEquals(List.of("0 оценок", "1 оценка", "2 оценки", "5 оценок", "11 оценок", "14 оценок",
                "21 оценка", "22 оценки", "111 оценок"), words);
        assertEquals(View.GONE, adapter.getView(0, null, null).findViewById(R.id.ratingBar).getVisibility());

        adapter.sortBy(R.id.chip_sort_by_rating_desc);
        for (int i = 1; i < counts.length; i++)
            assertTrue(adapter.getItem(i - 1).ratingValue >= adapter.getItem(i).ratingValue);
        // The review-count sort reverses the ascending comparator, so counts come out from 111
        // down to 0.
        adapter.sortBy(R.id.chip_sort_by_reviews_count);
        for (int i = 0; i < counts.length; i++)
            assertEquals(counts[counts.length - 1 - i], adapter.getItem(i).reviewCount);
    }

    @Test
    public void modelsParseValuesOnlyWhenAskedAndSwitchReactions() throws Exception {
        // A JSON null description must become a Java null rather than text.
        JSONArray criteria = new JSONArray("[{\"id\":7,\"title\":\"Подача\",\"description\":null,\"value\":3.5}]");
        RatingCriteria read = RatingCriteria.getRatingCriteriaFromJsonArray(criteria, true).get(0);
        assertEquals(List.of(7, 3.5), List.of(read.id, read.value));
        assertNull(read.description);
        assertEquals(0, RatingCriteria.getRatingCriteriaFromJsonArray(criteria, false).get(0).value, 0);
        JSONArray tags = new JSONArray("[{\"id\":2,\"title\":\"Строгий\",\"count\":4,\"percentage\":40}]");
        RatingTag tag = RatingTag.getRatingTagsFromJsonArray(tags, true).get(0);
        assertEquals(List.of(2, 4, 40), List.of(tag.id, tag.count, tag.percentage));
        tag = RatingTag.getRatingTagsFromJsonArray(tags, false).get(0);
        assertEquals(List.of(0, 0), List.of(tag.count, tag.percentage));

        // Starting from a dislike with 2 likes and 1 dislike, delete removes the dislike, then a
        // like gives 3 likes and 0 dislikes.
        Review review = new Review(1, null, "", 4, new String[0], 2, 1, false, null);
        review.deleteUserReactionIfExist();
        review.addUserReaction(true);
        assertEquals(List.of(3, 0, true), List.of(review.likeCount, review.dislikeCount, review.userReaction));
        // The second delete finds no reaction and changes nothing.
        review.deleteUserReactionIfExist();
        review.deleteUserReactionIfExist();
        assertEquals(List.of(2, 0), List.of(review.likeCount, review.dislikeCount));
        assertNull(review.userReaction);
    }

    @Test
    public void ratePagesKeepTagLimitsAndCountCodePoints() {
        ActivityMain activity = launch().get();
        ArrayList<RatingTag> tags = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            RatingTag tag = new RatingTag();
            tag.id = i;
            tag.title = "Тег " + i;
            tags.add(tag);
        }
        ArrayList<RatingCriteria> criteria = new ArrayList<>(List.of(new RatingCriteria("Подача", 0, null)));
        // The rate screen is pushed straight onto the schedule tab with eleven tags and one
        // unrated criterion, so no download is needed.
        activity.menuFragments.get(R.id.menu_schedule).pushChildFragment(FragmentParentRate.newInstance(
                new Teacher(204, "Петрова Елена Николаевна", 0, 0), criteria, tags), true);
        waitFor(() -> activity.findViewById(R.id.viewPager) != null && ratePages(activity)[2] != null);
        Fragment[] pages = ratePages(activity);
        View next = pages[1].getView().findViewById(R.id.button_next);
        ViewGroup chips = pages[1].getView().findViewById(R.id.chipGroup);
        // Ten selected tags still allow Next; the eleventh turns it off.
        for (int i = 0; i < 10; i++) chips.getChildAt(i).performClick();
        assertTrue(next.isEnabled());
        chips.getChildAt(10).performClick();
        assertFalse(next.isEnabled());

        View message = pages[2].getView();
        TextView author = message.findViewById(R.id.editText_author), content = message.findViewById(R.id.editText_content);
        // With the name and message both empty, the review is still sent, and one request reaches
        // the server.
        int sent = server().requestCount("rating/204/reviews");
        click(message, "Отправить");
        waitFor(() -> server().requestCount("rating/204/reviews") == sent + 1);
        // One emoji is one code point but two UTF-16 chars. The name check counts code points, so
        // this name is too short.
        author.setText("😀");
        click(message, "Отправить");
        assertEquals(1, withText(dialogView(), "Ваше имя должно содержать минимум 2 символа").size());
        click(dialogView(), "Хорошо");
        author.setText("");
        // Nine emoji are 18 chars but only nine code points, which is refused. Ten code points,
        // tried next, are accepted and sent.
        content.setText("😀😀😀😀😀😀😀😀😀");
        click(message, "Отправить");
        assertEquals(1, withText(dialogView(), "Текст отзыва должен быть больше 10 символов, напишите что-либо еще").size());
        click(dialogView(), "Хорошо");
        content.setText("😀😀😀😀😀😀😀😀😀😀");
        click(message, "Отправить");
        waitFor(() -> server().requestCount("rating/204/reviews") == sent + 2);
    }
}
