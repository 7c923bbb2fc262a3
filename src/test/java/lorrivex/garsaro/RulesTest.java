/*
 * Robolectric tests for the helpers the schedule jobs rely on: week parity and day numbering in
 * AppConstants, JSON parsing and equality of Entity and Lesson, how API turns OkHttp responses
 * into result maps, and DataBase round trips. Each test starts from the harness's reset().
 */
package lorrivex.garsaro;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import lorrivex.garsaro.Models.Bookmark;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Models.Lesson;
import lorrivex.garsaro.Services.API;
import lorrivex.garsaro.Values.AppConstants;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static lorrivex.garsaro.AppHarness.*;
import static org.junit.Assert.*;

/**
 * The rules the schedule jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void weekParityAndDayMapping() {
        // A sum of 3, together with the next check that pins the false argument to 1 or 2, means
        // the two arguments always give opposite weeks.
        assertEquals(3, AppConstants.getCurrentWeek(true) + AppConstants.getCurrentWeek(false));
        // With false, an even week of the year is week 1 and an odd one is week 2. For example,
        // week of year 10 gives 1.
        assertEquals(AppConstants.getCurrentWeekOfYear() % 2 == 0 ? 1 : 2, AppConstants.getCurrentWeek(false));
        // Calendar numbers Sunday as 1 and Monday as 2. Days here run 1 to 6 from Monday, so each
        // weekday maps to its calendar value minus one, and Sunday is folded onto Monday.
        assertEquals(1, AppConstants.getDayFromCalendarDay(Calendar.SUNDAY));
        assertEquals(1, AppConstants.getDayFromCalendarDay(Calendar.MONDAY));
        assertEquals(3, AppConstants.getDayFromCalendarDay(Calendar.WEDNESDAY));
        assertEquals(6, AppConstants.getDayFromCalendarDay(Calendar.SATURDAY));
        assertArrayEquals(new String[]{"ПН", "ВТ", "СР", "ЧТ", "ПТ", "СБ"}, AppConstants.getDays());
    }

    @Test
    public void entityAndLessonJsonAndEquality() throws Exception {
        // Without lastUpdate the parser returns null instead of an entity, so that field is
        // required.
        assertNull(Entity.fromJson(new JSONObject("{\"id\": 5, \"name\": \"8К91\", \"url\": \"u\"}"), false));
        Entity group = Entity.fromJson(new JSONObject("{\"id\": 5, \"name\": \"8К91\", \"url\": \"u\", \"lastUpdate\": \"d\"}"), false);
        // The false flag makes the entity a group, and its title gets the group prefix.
        assertEquals("Группа 8К91", group.getTitleName());
        // A lesson missing toTime is rejected with null.
        assertNull(Lesson.fromJson(group, new JSONObject("{\"week\": 1, \"day\": 2, \"fromTime\": \"08:30\"}")));
        // Explicit nulls for subject and advertisement are accepted and stay null. idEntity comes
        // from the group passed in (5), since the lesson JSON has no id.
        Lesson plain = Lesson.fromJson(group, new JSONObject("{\"week\": 1, \"day\": 2, \"fromTime\": \"08:30\", \"toTime\": \"10:05\", \"subject\": null, \"advertisement\": null}"));
        assertEquals(5, plain.idEntity);
        assertNull(plain.subject);
        assertNull(plain.url);
        // The nested advertisement object supplies the lesson's url and content. The remaining
        // string fields map straight across.
        String adJson = "{\"week\": 2, \"day\": 6, \"fromTime\": \"10:25\", \"toTime\": \"12:00\", \"subject\": \"Физика\", \"auditory\": \"213\", \"extra\": \"Иванов\", \"type\": \"Лекция\", \"advertisement\": {\"url\": \"https://a.example\", \"content\": \"Курс\"}}";
        Lesson ad = Lesson.fromJson(group, new JSONObject(adJson));
        assertEquals("213", ad.auditory);
        assertEquals("Иванов", ad.extra);
        assertEquals("Курс", ad.content);

        Entity same = group.copy();
        group.setLessons(new ArrayList<>(Arrays.asList(plain, ad)));
        Lesson sameAd = Lesson.fromJson(group, new JSONObject(adJson));
        same.setLessons(new ArrayList<>(Arrays.asList(sameAd, plain)));
        // Both lesson lists hold the same values in reverse order, and sameAd is a separate
        // object. Equality therefore ignores order and compares lessons by value.
        assertTrue(Entity.isEquals(group, same));
        sameAd.auditory = "214";
        // A change to one field of one lesson is enough to break equality.
        assertFalse(Entity.isEquals(group, same));
    }

    /**
     * Builds an in-memory OkHttp response with no network. The builder needs the request,
     * protocol, code and message, or build fails.
     */
    private static Response response(int code, String contentType, String body) {
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("m")
                .body(ResponseBody.create(MediaType.parse(contentType), body)).build();
    }

    @Test
    public void responsesBecomeResultMaps() {
        // An HTML page is reported as code "400" and counted as a failure even though the status
        // was 200. Its body is kept so it can be shown.
        HashMap<String, String> html = API.getHashMapResult(response(200, "text/html", "<html><body>Доступ ограничен</body></html>"));
        assertEquals("400", html.get("code"));
        assertFalse(API.checkHashMapSuccesful(html));
        assertTrue(html.get("body").contains("Доступ ограничен"));

        HashMap<String, String> error = API.getHashMapResult(response(404, "application/json", "{\"error\": \"Группа не найдена\"}"));
        // The error text combines the JSON "error" field with the HTTP status code.
        assertEquals("Серверная ошибка: Группа не найдена\nКод ошибки: 404", API.getErrorMessage(error));
        // A reply that is neither JSON nor HTML yields null instead of a map.
        assertNull(API.getHashMapResult(response(500, "text/plain", "oops")));

        HashMap<String, String> ok = API.getHashMapResult(response(200, "application/json", "[]"));
        assertTrue(API.checkHashMapSuccesful(ok));
        assertNull(ok.get("error"));
        // Only 200 counts as success: a 201 with valid JSON fails. A null map is a failure, not an
        // exception.
        assertFalse(API.checkHashMapSuccesful(API.getHashMapResult(response(201, "application/json", "{}"))));
        assertFalse(API.checkHashMapSuccesful(null));
    }

    @Test
    public void databaseRoundTrips() throws Exception {
        DataBase dataBase = ApplicationSchedule.dataBase;
        // Teacher and group share id 7, so every lookup below must also go by the teacher flag to
        // keep them apart.
        Entity teacher = new Entity(7, "Иванов", "d", "u", true);
        Entity group = new Entity(7, "8К91", "d", "u", false);
        dataBase.insertEntity(teacher);
        dataBase.insertEntity(group);
        assertEquals("Иванов", dataBase.getEntities(true).get(0).name);
        assertEquals(1, dataBase.getEntities(false).size());
        group.name = "8К92";
        // Updating the group leaves the teacher with the same id untouched.
        dataBase.updateEntity(group);
        assertEquals("Иванов", dataBase.getEntities(true).get(0).name);
        Lesson lesson = new Lesson(7, 1, 2, "08:30", "10:05", "Физика", "213", "Иванов", "Лекция", null, null);
        // The same lesson is inserted twice, but only one row is kept.
        dataBase.insertLessons(group, new ArrayList<>(Arrays.asList(lesson, lesson)));
        ArrayList<Lesson> lessons = dataBase.getLessons(group);
        assertEquals(1, lessons.size());
        assertEquals(lesson.toString(), lessons.get(0).toString());
        // The flag is read back with a raw query on the Schedule table, because getLessons does
        // not expose it.
        dataBase.setEnabledLesson(group, lesson, 0);
        android.database.Cursor enabled = dataBase.getReadableDatabase().rawQuery("select enabled from Schedule", null);
        assertTrue(enabled.moveToFirst());
        assertEquals(0, enabled.getInt(0));
        enabled.close();
        // Deleting the group removes its lessons and its entity row, and the teacher with the same
        // id stays.
        dataBase.deleteEntity(group);
        assertTrue(dataBase.getLessons(group).isEmpty());
        assertTrue(dataBase.getEntities(false).isEmpty());
        assertEquals("Иванов", dataBase.getEntities(true).get(0).name);

        dataBase.insertColor("Физика", 1);
        // A second colour for the same subject replaces the first instead of adding a row.
        dataBase.insertColor("Физика", 2);
        assertEquals(Integer.valueOf(2), dataBase.getColors().get("Физика"));
        // A colour of -1 removes the subject's entry.
        dataBase.insertColor("Физика", -1);
        assertTrue(dataBase.getColors().isEmpty());

        Bookmark first = new Bookmark("a");
        // insertBookmark returns the new row id, which is stored on the bookmark. After the
        // delete, only "b" remains.
        first.id = dataBase.insertBookmark(first);
        Bookmark second = new Bookmark("b");
        second.id = dataBase.insertBookmark(second);
        dataBase.deleteBookmark(first);
        assertEquals(1, dataBase.getBookmarks().size());
        assertEquals("b", dataBase.getBookmarks().get(0).bookmark);
    }
}
