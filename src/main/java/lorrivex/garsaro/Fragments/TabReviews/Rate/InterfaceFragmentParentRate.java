package lorrivex.garsaro.Fragments.TabReviews.Rate;

/**
 * What the rate pages ask of the screen that hosts them.
 */
public interface InterfaceFragmentParentRate {
    void setNextPage();

    void sendReview();
}
