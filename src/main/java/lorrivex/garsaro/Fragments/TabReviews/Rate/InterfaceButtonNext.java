package lorrivex.garsaro.Fragments.TabReviews.Rate;

/**
 * A rate page's Next button, enabled only while the page's input is complete.
 */
public interface InterfaceButtonNext {
    void refreshButtonEnabled();

    void setButtonEnable(boolean isEnable);
}
