/*
 * Hosts the group or teacher picker, downloading the list from the server and swapping child
 * fragments in one container: a loading screen while the request runs, FragmentEntitiesList on
 * success, FragmentErrorConnection on failure, whose retry comes back through onRetry. onStart
 * picks the child from the static task's status and the cached list fragment, so coming back to
 * the screen does not refetch a list already loaded. The search menu exists only while the list
 * shows, and its text is kept in searchText and reapplied when the menu is rebuilt. A key listener
 * on the root view handles back in stages: hide the keyboard, then clear the query, then go back.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Preference.SelectEntity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Fragments.HelpFragments.ConnectionCommunicator;
import lorrivex.garsaro.Fragments.HelpFragments.FragmentErrorConnection;
import lorrivex.garsaro.Fragments.HelpFragments.FragmentIsDownloading;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Services.API;
import lorrivex.garsaro.Values.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import garsaro.R;

public class FragmentSelectEntity extends Fragment implements View.OnKeyListener, ConnectionCommunicator {
    static public final String TAG_ENTITIES = "entities";

    /**
     * Static, so it outlives this instance and is shared by every instance; onDestroy cancels and
     * clears it.
     */
    static DownloadEntities downloadEntities;
    boolean isTeacher;
    FragmentErrorConnection fragmentErrorConnection;
    FragmentEntitiesList fragmentEntitiesList;
    SearchView searchView;
    /**
     * Starts empty so the restore check in onCreateOptionsMenu works before any query is typed.
     */
    String searchText = "";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("onSaveInstanceState", getClass().getSimpleName());

        // Saved so onCreate can read the mode from the saved state after recreation rather than
        // from arguments.
        outState.putBoolean("isTeacher", isTeacher);
    }

    /**
     * The mode travels in arguments, which onCreate reads on a fresh start.
     */
    public static FragmentSelectEntity newInstance(boolean isTeacher) {
        Bundle args = new Bundle();
        args.putBoolean("isTeacher", isTeacher);
        FragmentSelectEntity fragment = new FragmentSelectEntity();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState == null) {
            isTeacher = getArguments().getBoolean("isTeacher");
        }
        else {
            isTeacher = savedInstanceState.getBoolean("isTeacher");
        }
    }

    public void setFragment(Fragment fragment) {
        // Once state is saved, committing a transaction throws IllegalStateException, so the swap
        // is skipped.
        if(isStateSaved()) return;
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.linearLayout_container, fragment);
        fragmentTransaction.commit();
        // The menu is switched off first and turned back on only for the list, so the search
        // action appears only alongside it.
        setHasOptionsMenu(false);
        if(fragment instanceof  FragmentEntitiesList)
            setHasOptionsMenu(true);

    }

    @Override
    public void onStart() {
        super.onStart();
        // No task and no list means download; a cached list is shown again; a running task shows
        // the loader; a finished task without a list, as after a failed request, downloads again
        // instead of showing the old error.
        if (downloadEntities == null) {
            if (fragmentEntitiesList == null) {
                startDownload();
            }
            else {
                setFragment(fragmentEntitiesList);
            }
        }
        else if (downloadEntities.getStatus() == AsyncTask.Status.RUNNING) {
            setFragment(new FragmentIsDownloading());
        }
        else if (downloadEntities.getStatus() == AsyncTask.Status.FINISHED) {
            if (fragmentEntitiesList == null) {
                startDownload();
            }
            else {
                setFragment(fragmentEntitiesList);
            }
        }
    }

    private void startDownload() {
        downloadEntities = new DownloadEntities(isTeacher);
        downloadEntities.execute();
    }

    //AsyncTask Загрузка списка групп или преподавателей с сервера
    public class DownloadEntities extends AsyncTask<Void, Void, HashMap<String, String>> {
        /**
         * The mode is copied at construction, so the background request uses the value from that
         * moment.
         */
        public DownloadEntities(boolean isTeacher) {
            this.isTeacher = isTeacher;
        }

        Boolean isTeacher;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the request, so the loader is in place while it runs.
            setFragment(new FragmentIsDownloading());
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            // For example, isTeacher true requests the domain followed by "teachers", false the
            // domain followed by "groups".
            return API.doGetRequest(AppConstants.getDomen() + (isTeacher ? "teachers" : "groups"));
        }

        @Override
        protected void onPostExecute(HashMap<String, String> hashMapJson) {
            super.onPostExecute(hashMapJson);

            // The mode goes in arguments because FragmentEntitiesList reads it in onCreate, and
            // the entities go to its static field before its view is built.
            if (API.checkHashMapSuccesful(hashMapJson)) {
                fragmentEntitiesList = new FragmentEntitiesList();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isTeacher", isTeacher);
                fragmentEntitiesList.setArguments(bundle);
                // A malformed body makes this null, and the null is passed to the list unchanged.
                ArrayList<Entity> entities = getEntities(hashMapJson.get("body"));
                fragmentEntitiesList.setEntities(entities);
                setFragment(fragmentEntitiesList);
            } else {
                // This fragment is passed as the ConnectionCommunicator, so a retry on the error
                // screen calls onRetry.
                fragmentErrorConnection = FragmentErrorConnection.newInstance(hashMapJson, null, FragmentSelectEntity.this);
                setFragment(fragmentErrorConnection);
            }
        }

        /**
         * Each array element becomes an Entity through fromJson with the mode; any JSONException
         * discards the items parsed so far and returns null.
         */
        ArrayList<Entity> getEntities(String jsonString) {
            ArrayList<Entity> entities = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++)
                    entities.add(Entity.fromJson(jsonArray.getJSONObject(i), isTeacher));
                return entities;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept so onCreateOptionsMenu can attach the key listener to it.
        rootView = inflater.inflate(R.layout.fragment_empty, container, false);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection goes to the superclass.
        switch (item.getItemId()) {
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        // searchView is assigned only here, and onKey reads it, so onKey relies on the menu having
        // been created.
        searchView = (SearchView) menu.findItem(R.id.searchView).getActionView();
        searchView.setQueryHint(isTeacher?"Поиск преподавателей":"Поиск групп");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchQueryText) {
                // filter your list from your input
                searchText = searchQueryText;
                // The query is stored so it survives menu recreation, and each change is forwarded
                // to the list's filter.
                fragmentEntitiesList.filterList(searchQueryText);
                return true;
            }
        });
        // Reapplies a previous query: the search view is expanded and the text set without
        // submitting.
        if(!searchText.isEmpty()) {
            searchView.setIconified(false);
            searchView.setQuery(searchText, false);
        }

        // The root must be focusable and focused to receive the key events onKey handles.
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(this);
        rootView.requestFocus();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the back key's release is handled; every other key event, including the back key
        // going down, is reported consumed.
        if( (event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK) ) {
            ActivityMain activityMain = (ActivityMain) getActivity();
            if(activityMain == null) return true;

            InputMethodManager im = (InputMethodManager)activityMain.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The first back release hides an open keyboard, the next clears a non-empty query,
            // and only then does the activity go back.
            if(im != null  && im.isAcceptingText()) {
                activityMain.hideKeyboard();
                return false;
            }
            else if(searchView.getQuery().length() > 0) {
                searchView.setQuery("", false);

                return false;
            }
            else {
                activityMain.onBackPressed();
                return false;
            }
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing both static and cached state means a later instance starts with a fresh
        // download in onStart.
        if(downloadEntities != null) downloadEntities.cancel(true);
        downloadEntities = null;
        fragmentEntitiesList = null;
    }

    @Override
    public void onRetry(boolean update) {
        downloadEntities = new DownloadEntities(isTeacher);
        downloadEntities.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMain activityMain = (ActivityMain) getActivity();
        // A null title is passed to the action bar for this screen.
        if(activityMain != null) activityMain.refreshActionBar(null);
    }
}
