/*
 * A five-option rating control built from the TextViews in rating_bar, one per score from 1 to 5.
 * A tap on an option, or a call to setCurrentRating, outlines the previously selected option
 * again, fills the new one, stores it in currentRating and reports the score to the registered
 * RatingChangeListener. The score is derived from the selected view's id and is 0 while nothing is
 * selected.
 */
package lorrivex.garsaro.Fragments.TabReviews.Rate.RateCriteria;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorrivex.garsaro.Values.AppConstants;

import garsaro.R;

public class RatingBar extends LinearLayout {

    private static final String INF_SERVICE = Context.LAYOUT_INFLATER_SERVICE;
    /**
     * Index i holds the option for score i + 1, which setCurrentRating(int) relies on.
     */
    private TextView[] textViews = new TextView[5];
    private LayoutInflater inflater;
    /**
     * The selected option, or null before the first selection.
     */
    private TextView currentRating = null;
    private View.OnClickListener clickListener = null;

    private void setTextColor(int color, TextView textView) {
        textView.setTextColor(color);
    }

    private void setBackgroundDrawable(Drawable drawable, TextView textView) {
        textView.setBackground(drawable);
    }

    public int getRating() {
        if (currentRating == null)
            return 0;
        // Maps the selected view's id to its score; an id outside the five options also gives 0.
        switch (currentRating.getId()) {
            case R.id.one:
                return 1;
            case R.id.two:
                return 2;
            case R.id.three:
                return 3;
            case R.id.four:
                return 4;
            case R.id.five:
                return 5;
        }
        return 0;
    }

    public RatingBar(Context context) {
        super(context);
        init();
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflater = (LayoutInflater) getContext().getSystemService(INF_SERVICE);
        // Inflating with this bar as root and attaching makes the five options its children, so
        // the findViewById calls below find them.
        inflater.inflate(R.layout.rating_bar, this, true);
        this.textViews[0] = findViewById(R.id.one);
        this.textViews[1] = findViewById(R.id.two);
        this.textViews[2] = findViewById(R.id.three);
        this.textViews[3] = findViewById(R.id.four);
        this.textViews[4] = findViewById(R.id.five);

        // One shared listener serves all five options; the tapped view itself becomes the
        // selection.
        clickListener = new OnClickListener() {
            public void onClick(View view) {
                setCurrentRating((TextView) view);
            }
        };

        textViews[0].setOnClickListener(clickListener);
        textViews[1].setOnClickListener(clickListener);
        textViews[2].setOnClickListener(clickListener);
        textViews[3].setOnClickListener(clickListener);
        textViews[4].setOnClickListener(clickListener);
    }

    /**
     * Restyles every option as unselected and leaves currentRating as it is.
     */
    public void clearSelections() {
        for (int i = 0; i < textViews.length; i++) {
            TextView view = textViews[i];
            setTextColor(AppConstants.colorPrimary, view);
            setBackgroundDrawable(getTransparentDrawableWithStroke(), view);
        }
    }

    public void setCurrentRating(int rating) {
        // Valid scores are 1 to 5; a rating of 3 selects textViews[2], and any other value falls
        // outside the array.
        setCurrentRating(textViews[rating - 1]);
    }

    public void setCurrentRating(TextView rating) {
        // On the first selection there is no earlier option to restyle; otherwise the old one is
        // outlined before the new one is filled. Either way the listener is told, including when
        // the call comes from code rather than a tap.
        if (currentRating == null) {
            setTextColor(getResources().getColor(android.R.color.white), rating);
            setBackgroundDrawable(getFillDrawable(), rating);
            currentRating = rating;
            if (rcListener != null) rcListener.onRatingChanged(getRating());
        } else {
            setTextColor(AppConstants.colorPrimary, currentRating);
            setBackgroundDrawable(getTransparentDrawableWithStroke(), currentRating);

            setTextColor(getResources().getColor(android.R.color.white), rating);
            setBackgroundDrawable(getFillDrawable(), rating);
            currentRating = rating;
            if (rcListener != null) rcListener.onRatingChanged(getRating());
        }
    }

    private Drawable getFillDrawable() {
        GradientDrawable shape = (GradientDrawable)
                getResources().getDrawable(R.drawable.rating_filled_circle);
        shape.setColor(AppConstants.colorPrimary);
        // The filled circle gets a 3-pixel stroke in the primary color.
        shape.setStroke(3, AppConstants.colorPrimary);
        return shape;
    }

    private Drawable getTransparentDrawableWithStroke() {
        GradientDrawable shape = (GradientDrawable)
                getResources().getDrawable(R.drawable.rating_stroked_circle);
        // The same 3-pixel primary stroke is drawn, while the fill stays whatever
        // rating_stroked_circle defines.
        shape.setStroke(3, AppConstants.colorPrimary);
        return shape;
    }

    private RatingChangeListener rcListener = null;

    public void setRatingChangeListener(RatingChangeListener listener) {
        rcListener = listener;
    }

    /**
     * Receives the score from getRating each time setCurrentRating runs.
     */
    public static interface RatingChangeListener {
        void onRatingChanged(int newValue);
    }
}
