/*
 * Forwards each new or refreshed Firebase Cloud Messaging registration token to
 * AppVariables.onTokenSucces.
 */
package lorrivex.garsaro.Services;

import lorrivex.garsaro.Values.AppVariables;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppVariables.getInstance().onTokenSucces(token);
    }
}
