package lorrivex.garsaro.Fragments.TabReviews.Models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rating criterion. value is the teacher's average on a teacher's page and the user's mark
 * (0 = not rated yet) on the rate screen.
 */
public class RatingCriteria implements Serializable {
    public int id;
    public String title;
    public String description;
    public double value;

    public RatingCriteria(String title, double value, String description) {
        this.title = title;
        this.value = value;
        this.description = description;
    }

    /**
     * Reads {id, title, description, value}; with readValue false the value is left 0 for the
     * user to rate.
     */
    public static ArrayList<RatingCriteria> getRatingCriteriaFromJsonArray(JSONArray jsonArray, boolean readValue) throws JSONException {
        ArrayList<RatingCriteria> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String description = jsonObject.isNull("description") ? null : jsonObject.getString("description");
            RatingCriteria ratingCriteria = new RatingCriteria(jsonObject.getString("title"),
                    readValue ? jsonObject.getDouble("value") : 0, description);
            ratingCriteria.id = jsonObject.getInt("id");
            list.add(ratingCriteria);
        }
        return list;
    }
}
