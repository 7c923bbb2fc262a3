/*
 * Declares the callback FragmentReview implements to open the rating step with a teacher and its
 * criteria and tags.
 */
package lorrivex.garsaro.Fragments.TabReviews.Review;

import lorrivex.garsaro.Fragments.TabReviews.Models.RatingCriteria;
import lorrivex.garsaro.Fragments.TabReviews.Models.RatingTag;
import lorrivex.garsaro.Fragments.TabReviews.Models.Teacher;

import java.util.ArrayList;

public interface InterfaceForDownloadFieldsReview {
    void openFragmentParentRate(Teacher teacher, ArrayList<RatingCriteria> arrayList_ratingCriteria, ArrayList<RatingTag> arrayList_ratingTags);
}
