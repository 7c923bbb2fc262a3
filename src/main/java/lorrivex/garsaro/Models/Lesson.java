/*
 * Serializable schedule slot of one entity. It holds the week, day, start and stop times, subject,
 * room, extra text, type, and the url and content of an optional advertisement. fromJson builds a
 * lesson from a server lesson object. isArraysLessonsEquals compares two lists as unordered
 * collections by their toString output. Because toString lists every field, a field added without
 * also being added to toString would be left out of equality.
 */
package lorrivex.garsaro.Models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Lesson implements Serializable {
    /**
     * week and day are stored exactly as the JSON gives them, with no range check.
     */
    public int week;
    public int day;
    public String type;
    public String start;
    public String stop;
    public String subject;
    public String auditory;
    public String extra;
    public String url;
    public String content;
    public int idEntity;

    @Override
    public String toString() {
        return "idEntity: " + idEntity + " week:" + week + " day:" + day + " start:" + start + " stop:" + stop + " subject:" + subject + " type:" + type + " auditory:" + auditory + " extra:" + extra + " url:" + url + " content:" + content;
    }

    /**
     * Parameter order differs from the fields: start and stop come before subject, and type
     * follows extra.
     */
    public Lesson(int idEntity, int week, int day, String start, String stop, String subject, String auditory, String extra, String type, String url, String content) {
        this.idEntity = idEntity;
        this.start = start;
        this.stop = stop;
        this.type = type;
        this.subject = subject;
        this.extra = extra;
        this.auditory = auditory;
        this.day = day;
        this.week = week;
        this.url = url;
        this.content = content;

    }

    /**
     * Both lists must be non-null. Sizes must match, and each lesson in first must match its own
     * lesson in second, regardless of position. Matching uses toString, so every field,
     * including the advertisement, takes part.
     */
    public static boolean isArraysLessonsEquals(ArrayList<Lesson> first, ArrayList<Lesson> second) {
        // Lists of different sizes fail at once. Two empty lists are equal.
        if (first.size() != second.size()) {
            return false;
        } else {
            // matched marks each lesson in second once it has been paired, so one lesson can't
            // match two duplicates. Example: with first [A, A] and second [A, B], the first A
            // takes j=0. The second A skips j=0 and doesn't match B, so the result is false.
            boolean[] matched = new boolean[second.size()];
            for (int i = 0; i < first.size(); i++) {
                String firstLesson = first.get(i).toString();
                boolean itContains = false;
                // The search stops at the first unpaired equal lesson, so in the worst case each
                // element of first is compared with each element of second.
                for (int j = 0; j < second.size() && !itContains; j++) {
                    if (!matched[j] && firstLesson.equals(second.get(j).toString())) {
                        itContains = true;
                        matched[j] = true;
                    }
                }
                if (!itContains) {
                    return false;
                }
            }
        }
        return true;
    }

    public static Lesson fromJson(Entity entity, JSONObject lesson) {
        try {
            // week, day, fromTime and toTime are required. A missing one throws JSONException,
            // which is printed, and the method returns null.
            int week = lesson.getInt("week");
            int day = lesson.getInt("day");
            String fromTime = lesson.getString("fromTime");
            String toTime = lesson.getString("toTime");
            String subject = (lesson.isNull("subject")) ? null : lesson.getString("subject");
            String auditory = (lesson.isNull("auditory")) ? null : lesson.getString("auditory");
            String extra = (lesson.isNull("extra")) ? null : lesson.getString("extra");
            String type = (lesson.isNull("type")) ? null : lesson.getString("type");
            // The advertisement object is optional. When present, its url and content become the
            // lesson's url and content. Otherwise both stay null.
            JSONObject advertisement = (lesson.isNull("advertisement")) ? null : lesson.getJSONObject("advertisement");
            String url = null;
            String content = null;

            if (advertisement != null) {
                url = (advertisement.isNull("url")) ? null : advertisement.getString("url");
                content = (advertisement.isNull("content")) ? null : advertisement.getString("content");
            }
            // The entity contributes only its id.
            return new Lesson(entity.idEntity, week, day, fromTime, toTime, subject, auditory, extra, type, url, content);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
