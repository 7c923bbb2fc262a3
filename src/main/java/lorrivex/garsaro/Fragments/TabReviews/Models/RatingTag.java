package lorrivex.garsaro.Fragments.TabReviews.Models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A teacher's quality tag: how many reviews chose it and their share in percent. isSelected is
 * the user's choice on the rate screen.
 */
public class RatingTag implements Serializable {
    public int id;
    public String title;
    public int count;
    public int percentage;
    public boolean isSelected;

    /**
     * Reads {id, title, count, percentage}; with readValues false count and percentage stay 0.
     */
    public static ArrayList<RatingTag> getRatingTagsFromJsonArray(JSONArray jsonArray, boolean readValues) throws JSONException {
        ArrayList<RatingTag> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            RatingTag ratingTag = new RatingTag();
            ratingTag.id = jsonObject.getInt("id");
            ratingTag.title = jsonObject.getString("title");
            if (readValues) {
                ratingTag.count = jsonObject.getInt("count");
                ratingTag.percentage = jsonObject.getInt("percentage");
            }
            list.add(ratingTag);
        }
        return list;
    }
}
