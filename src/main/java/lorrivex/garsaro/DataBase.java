/*
 * Stores the app's data in SQLite through SQLiteOpenHelper: entities (groups and teachers, told
 * apart by type 1 for a teacher and 0 for a group), their lessons in Schedule keyed by the entity
 * id, bookmarks, and one colour per lesson subject. Each public method opens the database, does
 * its work and closes it again, and uses the dataBase field only for that handle. insertLessons
 * replaces an entity's whole schedule by deleting its rows first. onUpgrade discards every table
 * on a version change, so stored data does not survive an upgrade.
 */
package lorrivex.garsaro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lorrivex.garsaro.Models.Bookmark;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Models.Lesson;
import lorrivex.garsaro.Values.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Класс, инкапсулирующий доступ к базе данных приложения, реализующий обновление, добавление и получение объектов
 */

public class DataBase extends SQLiteOpenHelper {
    /**
     * Handle opened by the current call; each method assigns it and closes it before returning.
     */
    SQLiteDatabase dataBase;

    public DataBase(Context context) {
        // Raising the version number 7 makes onUpgrade run on existing installs, which wipes all
        // tables.
        super(context, "myDB", null, 7);
    }

    public void onCreate(SQLiteDatabase db) {
        // The key includes type, so a teacher and a group may share an id, and also name, so one
        // id and type can appear under several names.
        db.execSQL("create table Entity ("
                + "id integer,"
                + "name text,"
                + "lastCheck text,"
                + "lastUpdate text,"
                + "url text,"
                + "type int,"
                + "PRIMARY KEY (id, name, type));");

        // One row per lesson slot of an entity: a second lesson with the same id, week, day, start
        // and stop breaks the key, and SQLiteDatabase.insert then returns -1 rather than throwing.
        db.execSQL("create table Schedule ("
                + "id integer,"
                + "week int,"
                + "day int,"
                + "start text(5),"
                + "stop text(5),"
                + "subject text,"
                + "extra text,"
                + "auditory text,"
                + "type text,"
                + "url text,"
                + "content text,"
                + "enabled int,"
                + "PRIMARY KEY (id, week, day, start, stop));");

        // As an INTEGER PRIMARY KEY, id is the rowid, so SQLite assigns it when insertBookmark
        // leaves it out.
        db.execSQL("create table Bookmark ("
                + "id integer PRIMARY KEY,"
                + "bookmark text);");

        // insertColor never sets id; a subject keeps a single row because insertColor deletes by
        // subject before inserting.
        db.execSQL("create table ColorsLesson ("
                + "id integer,"
                + "subject text,"
                + "color int,"
                + "PRIMARY KEY (subject, color));");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ArrayList<String> tables = new ArrayList<>();
        // Column 1 of sqlite_master is the object name; android_metadata and sqlite_sequence are
        // internal tables kept out of the drop list. With no tables, moveToFirst leaves the cursor
        // past the end and the loop does nothing.
        Cursor c = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String str = c.getString(1);
            if (!str.equals("android_metadata") && !str.equals("sqlite_sequence"))
                tables.add(c.getString(1));
            c.moveToNext();
        }
        c.close();
        // Every table is dropped whatever oldVersion and newVersion are, then the current schema
        // is created afresh.
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    public HashMap<String, Integer> getColors() {  //получение цветов пар
        HashMap<String, Integer> myColors = new HashMap<>();
        dataBase = this.getWritableDatabase();
        Cursor cursor = dataBase.query("ColorsLesson", null, null, null, null, null, null);
        int subjectField = cursor.getColumnIndex("subject");
        int colorField = cursor.getColumnIndex("color");
        // If a subject appeared twice, the later row would win in the map.
        while (cursor.moveToNext()) {
            myColors.put(cursor.getString(subjectField), cursor.getInt(colorField));
        }
        cursor.close();
        dataBase.close();
        return myColors;
    }

    public void insertColor(String name, int color) { //вставка цвета
        dataBase = this.getReadableDatabase();
        // The old colour is always removed first, so passing -1 leaves the subject with no stored
        // colour, while any other value replaces it.
        dataBase.delete("ColorsLesson", "subject = ?", new String[]{name});

        if (color != -1) {
            ContentValues cv = new ContentValues();
            cv.put("subject", name);
            cv.put("color", color);
            dataBase.insert("ColorsLesson", null, cv);
        }

        dataBase.close();
    }

    public void deleteBookmark(Bookmark bookmark) { //удаление закладки
        dataBase = this.getReadableDatabase();
        dataBase.delete("Bookmark", "id = ?", new String[]{String.valueOf(bookmark.id)});
        dataBase.close();
    }

    public ArrayList<Bookmark> getBookmarks() { //получение всех закладок
        ArrayList<Bookmark> myBookmarks = new ArrayList<>();
        dataBase = this.getWritableDatabase();
        Cursor cursor = dataBase.query("Bookmark", null, null, null, null, null, null);
        int idField = cursor.getColumnIndex("id");
        int bookmarkField = cursor.getColumnIndex("bookmark");
        while (cursor.moveToNext()) {
            myBookmarks.add(new Bookmark(cursor.getInt(idField), cursor.getString(bookmarkField)));
        }
        cursor.close();
        dataBase.close();
        return myBookmarks;
    }

    public int insertBookmark(Bookmark bookmark) { //вставка закладки
        dataBase = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bookmark", bookmark.bookmark);
        // id is left out so SQLite picks it; the returned rowid is narrowed to int, and -1 comes
        // back if the insert fails.
        long id = dataBase.insert("Bookmark", null, cv);
        dataBase.close();
        return (int) id;
    }

    public void deleteEntity(Entity entity) { //удаление субъекта
        dataBase = this.getReadableDatabase();
        // Lessons are matched by id alone, as Schedule has no type; the entity row by id and type.
        dataBase.delete("Schedule", "id = ?", new String[]{String.valueOf(entity.idEntity)});
        dataBase.delete("Entity", "id = ? AND type = ?", new String[]{String.valueOf(entity.idEntity), String.valueOf(entity.isTeacher ? 1 : 0)});
        dataBase.close();
    }

    public void insertEntity(Entity entity) { //вставка субъекта
        dataBase = this.getReadableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("id", entity.idEntity);
        // lastCheck is stamped with the current time at insertion, not taken from the entity.
        cv.put("lastCheck", AppConstants.getDate(AppConstants.TimeTypes.dateFormatSeconds));
        cv.put("name", entity.name);
        cv.put("lastUpdate", entity.lastUpdate);
        cv.put("url", entity.url);
        cv.put("type", entity.isTeacher ? 1 : 0);
        // A row already present with the same id, name and type breaks the key; insert then
        // returns -1 without throwing and the old row stays.
        dataBase.insert("Entity", null, cv);

        dataBase.close();
    }

    public ArrayList<Entity> getEntities(boolean isTeacher) { //получение субъектов (либо все преподаватели, либо все группы)
        ArrayList<Entity> entities = new ArrayList<>();
        dataBase = this.getReadableDatabase();
        Cursor cursor = dataBase.query("Entity", null, "type = ?", new String[]{String.valueOf(isTeacher ? 1 : 0)}, null, null, null);
        int idField, nameField, lastUpdateField, urlField, lastCheckField;
        idField = cursor.getColumnIndex("id");
        nameField = cursor.getColumnIndex("name");
        lastUpdateField = cursor.getColumnIndex("lastUpdate");
        urlField = cursor.getColumnIndex("url");
        lastCheckField = cursor.getColumnIndex("lastCheck");
        while (cursor.moveToNext()) {
            int id = cursor.getInt(idField);
            String name = cursor.getString(nameField);
            String lastUpdate = cursor.getString(lastUpdateField);
            String lastCheck = cursor.getString(lastCheckField);
            String url = cursor.getString(urlField);
            // lastCheck is set after construction because this constructor does not take it; each
            // entity gets the requested isTeacher, since the query filters on that type.
            Entity entity = new Entity(id, name, lastUpdate, url, isTeacher);
            entity.lastCheck = lastCheck;
            entities.add(entity);
        }
        cursor.close();
        dataBase.close();
        return entities;
    }

    public void setEnabledLesson(Entity targetEntity, Lesson targetLesson, int enabled) { //изменение признака включённости пары
        ContentValues cv = new ContentValues();
        dataBase = this.getReadableDatabase();
        String id = String.valueOf(targetLesson.idEntity),
                week = String.valueOf(targetLesson.week),
                day = String.valueOf(targetLesson.day),
                subject = targetLesson.subject,
                extra = targetLesson.extra,
                auditory = targetLesson.auditory,
                type = targetLesson.type;

        // The matched values are written back unchanged; only enabled actually changes.
        cv.put("week", week);
        cv.put("day", day);
        cv.put("subject", subject);
        cv.put("extra", extra);
        cv.put("auditory", auditory);
        cv.put("type", type);
        cv.put("enabled", enabled);

        // start and stop are not in the condition, so every slot of the entity with the same week,
        // day, subject, extra, auditory and type is switched together.
        dataBase.update("Schedule", cv, "id = ? AND week = ? AND day = ? AND subject = ? AND extra = ? AND auditory = ? AND type = ?",
                new String[]{id, week, day, subject, extra, auditory, type});
        dataBase.close();
    }

    public void updateEntity(Entity entity) { //обновление субъекта
        ContentValues cv = new ContentValues();
        dataBase = this.getReadableDatabase();

        // Only name, lastUpdate, url and a fresh lastCheck change; id and type stay as they are.
        cv.put("lastCheck", AppConstants.getDate(AppConstants.TimeTypes.dateFormatSeconds));
        cv.put("name", entity.name);
        cv.put("lastUpdate", entity.lastUpdate);
        cv.put("url", entity.url);

        // Matched by id and type, so a teacher and a group that share an id stay apart.
        dataBase.update("Entity", cv, "id = ? AND type = ?", new String[]{String.valueOf(entity.idEntity), String.valueOf(entity.isTeacher ? 1 : 0)});
        dataBase.close();
    }

    public void deleteLessons(Entity entity) { // удаление расписание для объекта
        dataBase = this.getReadableDatabase();
        dataBase.delete("Schedule", "id = ?", new String[]{String.valueOf(entity.idEntity)});
        dataBase.close();
    }

    public void insertLessons(Entity entity, ArrayList<Lesson> lessons) { //вставка расписания для объекта
        // The old rows are removed through deleteLessons, which opens and closes the database
        // itself before the handle for the inserts is opened.
        deleteLessons(entity);
        // One ContentValues is reused for every lesson; each pass puts the same eleven keys, so no
        // value carries over from the previous lesson. enabled is never put, so new rows hold NULL
        // there.
        ContentValues cv = new ContentValues();
        dataBase = this.getWritableDatabase();

        // Wrapping the inserts in one transaction commits them together instead of one write per
        // row.
        dataBase.beginTransaction();
        for (int i = 0; i < lessons.size(); i++) { //перебор пар
            Lesson lesson = lessons.get(i);
            // Rows take each lesson's own idEntity, while the delete above uses the entity's id.
            cv.put("id", lesson.idEntity);
            cv.put("week", lesson.week);
            cv.put("day", lesson.day);
            cv.put("start", lesson.start);
            cv.put("stop", lesson.stop);
            cv.put("subject", lesson.subject);
            cv.put("extra", lesson.extra);
            cv.put("auditory", lesson.auditory);
            cv.put("type", lesson.type);
            cv.put("url", lesson.url);
            cv.put("content", lesson.content);

            dataBase.insert("Schedule", null, cv);
        }
        dataBase.setTransactionSuccessful();
        dataBase.endTransaction();
        dataBase.close();
    }

    public ArrayList<Lesson> getLessons(Entity entity) { //получение расписания для объекта
        ArrayList<Lesson> lessons = new ArrayList<>();
        dataBase = this.getWritableDatabase();

        Cursor cursor = dataBase.rawQuery("Select * from Schedule where id = ?", new String[]{String.valueOf(entity.idEntity)});
        int weekField = cursor.getColumnIndex("week");
        int dayField = cursor.getColumnIndex("day");
        int startField = cursor.getColumnIndex("start");
        int stopField = cursor.getColumnIndex("stop");
        int subjectField = cursor.getColumnIndex("subject");
        int extraField = cursor.getColumnIndex("extra");
        int auditoryField = cursor.getColumnIndex("auditory");
        int typeField = cursor.getColumnIndex("type");
        int urlField = cursor.getColumnIndex("url");
        int contentField = cursor.getColumnIndex("content");

        while (cursor.moveToNext()) {
            // Each lesson gets the entity's id, which equals the stored id because the query
            // filters on it.
            Lesson lesson = new Lesson(entity.idEntity,
                    cursor.getInt(weekField),
                    cursor.getInt(dayField),
                    cursor.getString(startField),
                    cursor.getString(stopField),
                    cursor.getString(subjectField),
                    cursor.getString(auditoryField),
                    cursor.getString(extraField),
                    cursor.getString(typeField),
                    cursor.getString(urlField),
                    cursor.getString(contentField));

            lessons.add(lesson);
        }
        cursor.close();
        dataBase.close();
        return lessons;
    }
}
