/*
 * Callbacks through which the download task reports loading and its result.
 */
package lorrivex.garsaro.Fragments.TabNotifications;

import java.util.HashMap;

public interface InterfaceNotification {

    void onMessageDownloaded(HashMap<String, String> params);

    void startDownloading();

}
