/*
 * Contract between the message form and its background sender: a send request, then a success or
 * error callback.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Preference.SendMessage;

import lorrivex.garsaro.Models.Entity;

public interface InterfaceSendMessage {
    public void trySendMessage(String subject, String text, Entity entity);
    public void OnMessageSended(String message);
    public void onMessageSendError(String errorMessage);
    
}
