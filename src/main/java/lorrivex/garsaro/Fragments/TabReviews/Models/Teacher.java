package lorrivex.garsaro.Fragments.TabReviews.Models;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A teacher of the reviews tab. A rating value of 0 means no rating yet.
 */
public class Teacher implements Serializable {
    public int id;
    public String name;
    public double ratingValue;
    public int reviewCount;

    public Teacher(int id, String name, double ratingValue, int reviewCount) {
        this.id = id;
        this.name = name;
        this.ratingValue = ratingValue;
        this.reviewCount = reviewCount;
    }

    /**
     * Reads only {id, name}; rating and review count stay 0.
     */
    public static Teacher getSimpleTeacher(JSONObject jsonObject) throws JSONException {
        return new Teacher(jsonObject.getInt("id"), jsonObject.getString("name"), 0, 0);
    }

    public Teacher copy() {
        return new Teacher(id, name, ratingValue, reviewCount);
    }

    public static final Comparator<Teacher> COMPARE_BY_RATING_DESC = new Comparator<Teacher>() {
        @Override
        public int compare(Teacher t1, Teacher t2) {
            return Double.compare(t2.ratingValue, t1.ratingValue);
        }
    };

    /**
     * Ascending; the adapter reverses it to show the most reviewed first.
     */
    public static final Comparator<Teacher> COMPARE_BY_REVIEW_COUNT = new Comparator<Teacher>() {
        @Override
        public int compare(Teacher t1, Teacher t2) {
            return Integer.compare(t1.reviewCount, t2.reviewCount);
        }
    };
}
