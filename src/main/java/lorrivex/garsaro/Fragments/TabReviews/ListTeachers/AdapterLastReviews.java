/*
 * Binds a list of Review objects to cards showing the teacher name, the review text and the
 * rating. A tap on a card reports the review's teacher and id through InterfaceOpenReviewTeacher.
 * When fromListFragment is true, each card gets a fixed size derived from the screen width, which
 * is read once in the constructor. In that mode the text is also clamped to the number of whole
 * lines that fit its laid-out height.
 */
package lorrivex.garsaro.Fragments.TabReviews.ListTeachers;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import lorrivex.garsaro.Fragments.TabReviews.Models.Review;
import lorrivex.garsaro.Values.AppVariables;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.ArrayList;

import garsaro.R;

public class AdapterLastReviews  extends RecyclerView.Adapter<AdapterLastReviews.ViewHolderReview>{

    private ArrayList<Review> lastReviews;
    private InterfaceOpenReviewTeacher interfaceOpenReviewTeacher;
    private boolean fromListFragment;
    /**
     * First element of the main activity's getWidthAndHeight(), read at construction, so that
     * activity must already be set in AppVariables.
     */
    private int screenWidth = 0;

    public AdapterLastReviews(ArrayList<Review> lastReviews, boolean fromListFragment, InterfaceOpenReviewTeacher interfaceOpenReviewTeacher) {
        this.lastReviews = lastReviews;
        this.interfaceOpenReviewTeacher = interfaceOpenReviewTeacher;
        this.fromListFragment = fromListFragment;
        screenWidth = AppVariables.getInstance().activityMain.getWidthAndHeight()[0];
    }

    @Override
    public ViewHolderReview onCreateViewHolder(ViewGroup parent, int viewType) {

        CardView cardView = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_last, parent, false);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) cardView.getLayoutParams();

        // Example: a screenWidth of 1080 gives cards 918 wide and 432 tall. When the flag is
        // false, the sizes from the layout stay.
        if (fromListFragment) {
             layoutParams.width = (int) (screenWidth * 0.85);
             layoutParams.height = (int) (screenWidth * 0.4);
        }

        return new ViewHolderReview(cardView);
    }

    @Override
    public void onBindViewHolder(final ViewHolderReview holder, int position) {

        final Review review = lastReviews.get(position);

        if (fromListFragment) {
            // The text view's height is only known after layout, so the line count is computed in
            // a global-layout callback.
            holder.textView_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs once per bind; the next bind adds its own listener.
                    holder.textView_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Integer division keeps only whole lines: a height of 300 with a line height
                    // of 48 gives 6 lines, so no line is cut in half.
                    int countLines = holder.textView_content.getHeight()/holder.textView_content.getLineHeight();
                    holder.textView_content.setMaxLines(countLines);
                }
            });
        }

        holder.textView_content.setText(review.content);
        holder.textView_teacher.setText(review.teacher.name);
        holder.ratingBar.setRating((float)review.ratingValue);
        // A new listener per bind captures this position's review, so recycled holders open the
        // right teacher.
        holder.cardView_lastReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interfaceOpenReviewTeacher.openFragmentReviewTeacher(review.teacher, review.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lastReviews.size();
    }

    /**
     * Caches the view lookups made once per inflated card, so later binds skip findViewById.
     */
    class ViewHolderReview extends RecyclerView.ViewHolder {
        TextView textView_teacher;
        TextView textView_content;
        SimpleRatingBar ratingBar;
        CardView cardView_lastReview;

        ViewHolderReview(View itemView) {
            super(itemView);
            cardView_lastReview = itemView.findViewById(R.id.cardView_lastReview);
            textView_teacher = itemView.findViewById(R.id.textView_teacher);
            textView_content = itemView.findViewById(R.id.textView_content);
            ratingBar = itemView.findViewById(R.id.ratingBar);
        }
    }
}
