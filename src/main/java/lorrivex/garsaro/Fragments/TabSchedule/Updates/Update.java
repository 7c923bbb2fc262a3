/*
 * Background task that fetches the schedule of one group or teacher and turns the JSON reply into
 * a fresh Entity. doInBackground builds the address with getEntityUrl, passes it to
 * API.doGetRequest and returns the resulting string map as the task result. getEntityFromJson and
 * getFirstWeekIsOdd parse a JSON reply string. Both depend on the entity given to the constructor,
 * whose id and teacher flag choose the URL and carry over into the parsed result.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Updates;

import android.os.AsyncTask;

import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Models.Lesson;
import lorrivex.garsaro.Services.API;
import lorrivex.garsaro.Values.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Update extends AsyncTask<Void, Void, HashMap<String, String>> {

    /**
     * The requested entity; it is read when the URL is built and again when the parsed result is
     * built.
     */
    public Entity entity;

    public Update(Entity entity) {
        this.entity = entity;
    }

    @Override
    protected HashMap<String, String> doInBackground(Void... params) {
        return API.doGetRequest(getEntityUrl());
    }

    public Entity getEntityFromJson(String json) {
        try {
            // Needs name, url, lastUpdate and a schedule array. Any exception while reading them
            // is printed, and the method returns null instead of a partial entity.
            JSONObject jObj = new JSONObject(json);
            String name = jObj.getString("name");
            String url = jObj.getString("url");
            String lastUpdate = jObj.getString("lastUpdate");

            ArrayList<Lesson> lessons = new ArrayList<>();
            JSONArray jArr = jObj.getJSONArray("schedule");
            for (int i = 0; i < jArr.length(); i++) {
                // Reassigning jObj is harmless here, because the top-level fields were already
                // read above.
                jObj = jArr.getJSONObject(i);
                Lesson lesson = Lesson.fromJson(entity, jObj);
                lessons.add(lesson);
            }
            // idEntity and isTeacher come from the requested entity, since this parser does not
            // read them from the reply.
            Entity updatedEntity = new Entity(entity.idEntity, name, lastUpdate, url, entity.isTeacher);

            updatedEntity.setLessons(lessons);
            return updatedEntity;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean getFirstWeekIsOdd(String json) {
        boolean firstWeekIsOdd = false;
        try {
            // false is the default, returned when the JSON is malformed or firstWeekIsOdd is
            // missing or not a boolean.
            JSONObject jObj = new JSONObject(json);
            firstWeekIsOdd = jObj.getBoolean("firstWeekIsOdd");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return firstWeekIsOdd;
    }

    public String getEntityUrl() {
        String url;
        // Example: a teacher with id 42 gives the domain plus "teachers/42", and a group with id
        // 42 gives the domain plus "groups/42".
        if(entity.isTeacher){
            url = AppConstants.getDomen() + "teachers/" + entity.idEntity;
        }
        else{
            url = AppConstants.getDomen() + "groups/" + entity.idEntity;
        }
        return url;
    }
}
