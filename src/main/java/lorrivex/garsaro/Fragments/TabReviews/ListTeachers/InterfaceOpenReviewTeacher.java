/*
 * Callback a review card uses to open a teacher's page at one review.
 */
package lorrivex.garsaro.Fragments.TabReviews.ListTeachers;

import lorrivex.garsaro.Fragments.TabReviews.Models.Teacher;

public interface InterfaceOpenReviewTeacher {
    void openFragmentReviewTeacher(Teacher teacher, int idReview);
}
