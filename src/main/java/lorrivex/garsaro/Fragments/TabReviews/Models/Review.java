package lorrivex.garsaro.Fragments.TabReviews.Models;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A review. The latest-reviews feed fills id, content, teacher and rating; a teacher's page also
 * fills author, tags, reactions and date. userReaction is true for a like, false for a dislike
 * and null for none.
 */
public class Review implements Serializable {
    public int id;
    public String author;
    public String content;
    public Teacher teacher;
    public double ratingValue;
    public String[] tags;
    public int likeCount;
    public int dislikeCount;
    public Boolean userReaction;
    public Date date;

    public Review(int id, String content, Teacher teacher, double ratingValue) {
        this.id = id;
        this.content = content;
        this.teacher = teacher;
        this.ratingValue = ratingValue;
    }

    public Review(int id, String author, String content, double ratingValue, String[] tags,
                  int likeCount, int dislikeCount, Boolean userReaction, Date date) {
        this.id = id;
        this.author = author;
        this.content = content;
        this.ratingValue = ratingValue;
        this.tags = tags;
        this.likeCount = likeCount;
        this.dislikeCount = dislikeCount;
        this.userReaction = userReaction;
        this.date = date;
    }

    public String getReviewDate() {
        return date == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(date);
    }

    /**
     * Takes back the user's like or dislike, if there is one, from its count.
     */
    public void deleteUserReactionIfExist() {
        if (userReaction != null) {
            if (userReaction)
                likeCount--;
            else
                dislikeCount--;
            userReaction = null;
        }
    }

    public void addUserReaction(boolean isLike) {
        userReaction = isLike;
        if (isLike)
            likeCount++;
        else
            dislikeCount++;
    }
}
