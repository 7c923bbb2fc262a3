/*
 * Callbacks that the schedule screen offers its entity spinner and lesson updates: choose or
 * delete an entity, apply a new week parity, and react to changed colors.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Schedule;

import lorrivex.garsaro.Models.Entity;

public interface InterfaceSetEntity {

    public void setEntity(Entity selectedEntity, boolean fromUpdate);
    public void deleteEntity(Entity clickedEntity);

    public void setFirstWeekIsOdd(boolean firstWeekIsOdd);
    void colorsWasChanged();
}
