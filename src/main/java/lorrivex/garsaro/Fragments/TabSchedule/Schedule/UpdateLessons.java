/*
 * Finishes a lesson update fetched by the Update base class. On a successful response, it stores a
 * changed entity and a changed week parity. It then notifies the schedule screen through its
 * callback, or refreshes the widget for a changed entity.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Schedule;

import android.content.Context;

import lorrivex.garsaro.Fragments.TabSchedule.Updates.Update;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Services.API;
import lorrivex.garsaro.Values.AppVariables;
import lorrivex.garsaro.Values.ManageEntities;
import lorrivex.garsaro.Widget.WidgetMyProvider;

import java.util.HashMap;

public class UpdateLessons extends Update {

    private InterfaceSetEntity interfaceSetEntity;
    private Context widgetContext;

    /**
     * Widget path: only widgetContext is set, so the screen callback stays null.
     */
    public UpdateLessons(Entity entity, Context context){
        super(entity);

        this.widgetContext = context;
    }

    /**
     * Screen path: only the callback is set, so the widget refresh below is skipped.
     */
    public UpdateLessons(Entity selectedEntity, InterfaceSetEntity interfaceSetEntity){
        super(selectedEntity);

        this.interfaceSetEntity = interfaceSetEntity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(HashMap<String, String> response) {
        super.onPostExecute(response);


        //если данные получены успешно
        if(API.checkHashMapSuccesful(response)){

            //save new entity, if it changed
            Entity entityNew = getEntityFromJson(response.get("body"));
            // Skips unparsable or unchanged data; entity is the one given to the constructor.
            if(entityNew != null && !Entity.isEquals(entityNew, entity)){
                ManageEntities.setEntity(entityNew, true);

                if(interfaceSetEntity != null)
                    interfaceSetEntity.setEntity(entityNew, true);

                if(widgetContext != null)
                    WidgetMyProvider.refreshWidget(widgetContext);
            }

            //save week: first odd or not
            boolean firstWeekIsOdd = getFirstWeekIsOdd(response.get("body"));
            if(firstWeekIsOdd != AppVariables.getInstance().firstWeekIsOdd){
                // Stored before notifying, because setFirstWeekIsOdd reads AppVariables rather
                // than its argument.
                AppVariables.getInstance().setFirstWeekIsOdd(firstWeekIsOdd);
                if(interfaceSetEntity != null)
                    interfaceSetEntity.setFirstWeekIsOdd(firstWeekIsOdd);
            }
        }
    }



}
