/*
 * Keeps AppVariables.savedEntities and the database in step for saved entities, with the head of
 * the list acting as the selected entity. setEntity writes or updates an entity and moves it to
 * the front, getSavedEntities builds the ordered list from both entity kinds, and deleteEntity
 * removes one and clears notification state once none are left. Every method except
 * getSavedEntities needs the AppVariables instance to exist.
 */
package lorrivex.garsaro.Values;

import lorrivex.garsaro.ApplicationSchedule;
import lorrivex.garsaro.Models.Entity;

import java.util.ArrayList;
import java.util.Collections;

public class ManageEntities {

    public static void setEntity(Entity entity, boolean isNew) {
        entity.lastCheck = AppConstants.getDate(AppConstants.TimeTypes.dateFormatSeconds);
        // Matching is by idEntity, so a new object with a known id updates the row and replaces
        // the old list item instead of adding a duplicate.
        Entity oldEntity = entityWasExist(entity.idEntity);
        if (oldEntity != null) {
            ApplicationSchedule.dataBase.updateEntity(entity);
            AppVariables.getInstance().savedEntities.remove(oldEntity);
        } else
            ApplicationSchedule.dataBase.insertEntity(entity);
        // New entities get their lessons inserted; otherwise lessons are loaded from the database
        // only when the object carries none.
        if (isNew)
            ApplicationSchedule.dataBase.insertLessons(entity, entity.lessons);
        else if (entity.lessons == null) {
            entity.lessons = ApplicationSchedule.dataBase.getLessons(entity);
        }
        // Inserting at index 0 makes this the entity getSelectedEntity returns.
        AppVariables.getInstance().savedEntities.add(0, entity);
    }

    public static ArrayList<Entity> getSavedEntities() {
        ArrayList<Entity> savedEntities = ApplicationSchedule.dataBase.getEntities(false);
        // The results of getEntities(false) and getEntities(true) are merged, then ordered by the
        // last-check comparator.
        savedEntities.addAll(ApplicationSchedule.dataBase.getEntities(true));
        Collections.sort(savedEntities, Entity.COMPARE_BY_LAST_CHECK);
        return savedEntities;
    }

    public static void deleteEntity(Entity entity) {
        AppVariables.getInstance().savedEntities.remove(entity);
        ApplicationSchedule.dataBase.deleteEntity(entity);
        // Once the last entity is gone, cached messages are dropped and any running notification
        // task is cancelled.
        if (AppVariables.getInstance().savedEntities.size() == 0) {
            AppVariables.getInstance().itemMessages = null;
            if (AppVariables.getInstance().updateNotifications != null)
                AppVariables.getInstance().updateNotifications.cancel(true);
            AppVariables.getInstance().updateNotifications = null;
        }
    }

    public static Entity getSelectedEntity() {
        // Null when the list is missing or empty; otherwise the head of the list.
        return AppVariables.getInstance().savedEntities == null || AppVariables.getInstance().savedEntities.size() == 0 ? null : AppVariables.getInstance().savedEntities.get(0);
    }

    static Entity entityWasExist(int idEntity) {
        for (int i = 0; i < AppVariables.getInstance().savedEntities.size(); i++) {
            Entity entity = AppVariables.getInstance().savedEntities.get(i);
            if (entity.idEntity == idEntity)
                return entity;
        }
        return null;
    }
}
