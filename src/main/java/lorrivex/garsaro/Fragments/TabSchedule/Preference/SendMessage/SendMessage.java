/*
 * Background task that posts one feedback message through API.sendFeedback and reports the outcome
 * to an InterfaceSendMessage on the UI thread, with the shared progress dialog shown for the whole
 * call.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Preference.SendMessage;

import android.os.AsyncTask;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Services.API;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessage extends AsyncTask<Void, Void, HashMap<String, String>> {
    
    private InterfaceSendMessage interfaceSendMessage;
    private Entity entity;
    private String content;
    private String subject;
    
    public SendMessage(Entity entity, String subject, String content, InterfaceSendMessage interfaceSendMessage) {
        this.entity = entity;
        this.interfaceSendMessage = interfaceSendMessage;
        this.subject = subject;
        this.content = content;
    }
    
    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        super.onPostExecute(result);
        // The dialog shown in onPreExecute is dismissed before either branch runs, so it closes
        // whatever the result is.
        ActivityMain.progressDialog.dismiss();
        if (API.checkHashMapSuccesful(result)) {
            try {
                // On success the reply body must be JSON with a "message" field; if parsing fails,
                // the stack trace is printed and no callback runs.
                String message = new JSONObject(result.get("body")).getString("message");
                interfaceSendMessage.OnMessageSended(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                String errorMessage = new JSONObject(result.get("body")).getString("error");
                interfaceSendMessage.onMessageSendError(errorMessage);
            } catch (Exception e) {
                e.printStackTrace();
                interfaceSendMessage.onMessageSendError("Нет подключения к интернету");
            }
        }
        
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ActivityMain.progressDialog.show();
    }
    
    @Override
    protected HashMap<String, String> doInBackground(Void... voids) {
        return API.sendFeedback(entity, subject, content);
    }
}
