/*
 * Shows the downloaded groups or teachers in a searchable list and, when one is tapped, fetches
 * that entity's schedule with an Update task. The list data comes through the static entities
 * field, which FragmentSelectEntity fills before attaching this fragment, so it has to be set
 * before onCreateView runs. On success the parsed entity goes to the schedule fragment through
 * InterfaceSetEntity and the grandparent FragmentMenu switches to the schedule; on failure a toast
 * shows the error. The static task reference lets onDestroy cancel a download still in flight.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Preference.SelectEntity;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Fragments.FragmentMenu;
import lorrivex.garsaro.Fragments.TabSchedule.Schedule.FragmentSchedule;
import lorrivex.garsaro.Fragments.TabSchedule.Schedule.InterfaceSetEntity;
import lorrivex.garsaro.Fragments.TabSchedule.Updates.Update;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Services.API;

import java.util.ArrayList;
import java.util.HashMap;

import garsaro.R;

public class FragmentEntitiesList extends ListFragment {
    GroupsAdapter groupsAdapter;

    /**
     * Static, so every instance shares one list and the last setEntities call wins.
     */
    static public ArrayList<Entity> entities;
    boolean isTeacher;
    InterfaceSetEntity interfaceSetEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before creation, as FragmentSelectEntity does; a missing bundle
        // would throw here.
        isTeacher = getArguments().getBoolean("isTeacher");
    }

    public void setEntities(ArrayList<Entity> entities) {
        FragmentEntitiesList.entities = entities;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The adapter is built only on a fresh creation, from whatever list the static field holds
        // at that moment.
        if(savedInstanceState == null) {
            groupsAdapter = new GroupsAdapter(getContext(), entities);
            setListAdapter(groupsAdapter);
        }

        ActivityMain activityMain = (ActivityMain) getActivity();
        if(activityMain != null) {
            // The schedule fragment obtained for this activity receives the entity the user picks.
            interfaceSetEntity = FragmentSchedule.getInstance(activityMain);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Delegates to the adapter's filter, which matches name prefixes off the UI thread and
     * publishes afterwards.
     */
    public void filterList(String search) {
        groupsAdapter.getFilter().filter(search);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The position indexes the currently filtered list, so the entity fetched is the one the
        // user sees.
        downloadLessons(groupsAdapter.getItem(position));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a late result from reaching onPostExecute, and so from a fragment that
        // is already destroyed.
        if(downloadLessons != null) downloadLessons.cancel(true);
        downloadLessons = null;
    }

    //Загрузка расписания по выбранной группе
    static DownloadLessons downloadLessons;

    public class DownloadLessons extends Update {
        ActivityMain activityMain;

        public DownloadLessons(Entity entity) {
            super(entity);
            // The activity is captured when the task is built and later supplies the error string.
            activityMain = (ActivityMain) getActivity();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared progress dialog covers the request and is dismissed first in
            // onPostExecute, whatever the outcome.
            ActivityMain.progressDialog.show();
        }

        @Override
        protected void onPostExecute(HashMap<String, String> hashMapJson) {
            super.onPostExecute(hashMapJson);
            ActivityMain.progressDialog.dismiss();
            // On success the body is parsed into an entity; the navigation cast chain needs this
            // fragment to sit in FragmentSelectEntity, which sits in a FragmentMenu.
            if (API.checkHashMapSuccesful(hashMapJson)) {
                Entity entity = getEntityFromJson(hashMapJson.get("body"));
                interfaceSetEntity.setEntity(entity, true);
                ((FragmentMenu) ((FragmentSelectEntity) getParentFragment()).getParentFragment()).moveToFragment(FragmentSchedule.class.getSimpleName());
            } else {
                // A null map means no response arrived, so the generic internet error is shown;
                // otherwise the API's own message is used.
                Toast.makeText(getContext(), hashMapJson == null ? activityMain.getString(R.string.error_internet) : API.getErrorMessage(hashMapJson), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void downloadLessons(Entity entity) {
        downloadLessons = new DownloadLessons(entity);
        downloadLessons.execute();
    }
}
