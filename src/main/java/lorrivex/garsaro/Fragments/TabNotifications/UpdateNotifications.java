/*
 * Fetches the messages for one entity id on a background thread, parses the JSON body into
 * ItemMessage objects and stores them in AppVariables.itemMessages. One static receiver is told
 * when loading starts and when the result arrives, and it gets the result map unchanged. On
 * success the task may also start an endless shake on the bottom navigation icon and raise
 * FragmentNotifications.isAnimationEnabled, so the screen can stop the shake later.
 */
package lorrivex.garsaro.Fragments.TabNotifications;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Models.ItemMessage;
import lorrivex.garsaro.Services.API;
import lorrivex.garsaro.Values.AppVariables;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garsaro.R;

public class UpdateNotifications extends AsyncTask<Integer, Void, HashMap<String, String>> {
    /**
     * Shared by all task instances and reassigned when a new FragmentNotifications takes over.
     * While it is null, results are only cached.
     */
    public static InterfaceNotification interfaceNotification;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Clearing the cache first means a screen created during the download finds no old list,
        // so its onStart shows the loading state.
        AppVariables.getInstance().itemMessages = null;
        if (interfaceNotification != null)
            interfaceNotification.startDownloading();
    }

    @Override
    protected void onPostExecute(HashMap<String, String> params) {
        super.onPostExecute(params);
        if (API.checkHashMapSuccesful(params)) {
            // The cache is filled before isAnimateEnabled runs, because that check reads its size
            // and first item. It is also filled before the receiver is called, so
            // onMessageDownloaded can build the list from it.
            AppVariables.getInstance().itemMessages = getItemMessages(params.get("body"));
            if (isAnimateEnabled()) {
                View view = getIconNotification();
                view.startAnimation(
                        AnimationUtils.loadAnimation(AppVariables.getInstance().activityMain, R.anim.shake_infinity)
                );
                FragmentNotifications.isAnimationEnabled = true;
            }
        } else {
            AppVariables.getInstance().itemMessages = null;
        }
        if (interfaceNotification != null)
            interfaceNotification.onMessageDownloaded(params);
    }

    @Override
    protected HashMap<String, String> doInBackground(Integer... entityIds) {
        // Only the first argument is used as the entity id. The two-second pause comes before the
        // request, and an interrupt is only logged.
        int id = entityIds[0];
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return API.getMessages(id);
    }

    private View getIconNotification() {
        return AppVariables.getInstance().activityMain.getBottomNavigationViewById(R.id.menu_notifications);
    }

    /**
     * The icon shakes only if its view exists, the notifications tab is not selected and the list
     * is not empty. Only the first item is compared: with lastNotificationId 7, a first item with
     * id 8 animates and one with id 7 does not, and a first item with no id always animates.
     */
    private boolean isAnimateEnabled() {
        if (getIconNotification() == null || ActivityMain.selectedTabId == R.id.menu_notifications
                || AppVariables.getInstance().itemMessages.size() == 0)
            return false;
        ItemMessage itemMessage = AppVariables.getInstance().itemMessages.get(0);
        if (itemMessage.idMessage != null && itemMessage.idMessage.intValue() <= AppVariables.getInstance().lastNotificationId.intValue())
            return false;
        return true;
    }

    /**
     * Items for which ItemMessage.fromJson returns null are skipped. A parse error ends the loop
     * but keeps the items already added, so malformed JSON gives a partial or empty list rather
     * than an exception.
     */
    private ArrayList<ItemMessage> getItemMessages(String jsonString) {
        ArrayList<ItemMessage> itemMessages = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObj = jsonArray.getJSONObject(i);
                ItemMessage itemMessage = ItemMessage.fromJson(itemObj);
                if (itemMessage != null)
                    itemMessages.add(itemMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemMessages;
    }

}
