/*
 * Serializable model of a group or teacher whose schedule is shown. It holds an id, a name, a
 * source url, a last-update stamp, the time it was last checked and its lessons. Entities come
 * from fromJson for list entries, or from Update's parser together with lessons. Both the
 * constructor and copy leave lessons and lastCheck null. isEquals compares every field except
 * lastCheck, lessons included. COMPARE_BY_LAST_CHECK orders entities by lastCheck, newest first.
 */
package lorrivex.garsaro.Models;

import lorrivex.garsaro.Values.AppConstants;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

public class Entity implements Serializable {
    public int idEntity;
    public String name;
    public String lastUpdate;
    public String url;
    /**
     * A timestamp string in AppConstants.dateFormatSeconds format. Only COMPARE_BY_LAST_CHECK
     * reads it, and no method here sets it.
     */
    public String lastCheck;
    public boolean isTeacher;
    public ArrayList<Lesson> lessons;

    public Entity(int idEntity, String name, String lastUpdate, String url, boolean isTeacher) {
        this.idEntity = idEntity;
        this.name = name;
        this.lastUpdate = lastUpdate;
        this.url = url;
        this.isTeacher = isTeacher;
    }

    public String getTitleName() {
        // A teacher's title is the bare name. A group's name gets a fixed prefix.
        if (isTeacher) {
            return name;
        } else {
            return "Группа " + name;
        }
    }

    /**
     * The copy has lessons and lastCheck null.
     */
    public Entity copy() {
        return new Entity(idEntity, name, lastUpdate, url, isTeacher);
    }

    /**
     * Copies the elements into this entity's own list, so later changes to the argument don't
     * reach it. An empty argument clears the lessons.
     */
    public void setLessons(ArrayList<Lesson> lessons) {
        if (this.lessons == null) {
            this.lessons = new ArrayList<>();
        }
        this.lessons.clear();
        this.lessons.addAll(lessons);
    }

    public static boolean isEquals(Entity first, Entity second) {
        // Precondition: both entities are non-null, with non-null name, lastUpdate, url and
        // lessons, as isArraysLessonsEquals requires of lists.
        return first.idEntity == second.idEntity &&
                first.name.equals(second.name) &&
                first.lastUpdate.equals(second.lastUpdate) &&
                first.url.equals(second.url) &&
                first.isTeacher == second.isTeacher &&
                Lesson.isArraysLessonsEquals(first.lessons, second.lessons);
    }

    public static Entity fromJson(JSONObject entity, boolean isTeacher) {
        try {
            // Any missing or wrongly typed key among id, name, url and lastUpdate makes the method
            // return null. Lessons are not read here.
            int id = entity.getInt("id");
            String name = entity.getString("name");
            String url = entity.getString("url");
            String lastUpdate = entity.getString("lastUpdate");
            return new Entity(id, name, lastUpdate, url, isTeacher);

        } catch (Exception ignored) {

        }
        return null;
    }

    @Override
    public String toString() {
        return "idEntity: " + idEntity + " title: " + name + " url: " + url + " lessons: " + (lessons == null ? null : lessons.size());
    }

    public static final Comparator<Entity> COMPARE_BY_LAST_CHECK = new Comparator<Entity>() {
        @Override
        public int compare(Entity e1, Entity e2) {
            Date d1 = null;
            Date d2 = null;
            try {
                d1 = AppConstants.dateFormatSeconds.parse(e1.lastCheck);
                d2 = AppConstants.dateFormatSeconds.parse(e2.lastCheck);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Example: if e1 was checked later than e2, then t1 > t2 and the comparator returns
            // -1, so e1 sorts first. Equal times give 0.
            Long t1 = d1.getTime();
            Long t2 = d2.getTime();
            if (t1 > t2) {
                return -1;
            }
            return t1.equals(t2) ? 0 : 1;

        }
    };

}
