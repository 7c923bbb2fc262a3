/*
 * Builds a WidgetMyFactory, bound to the application context, for each adapter intent from the
 * provider.
 */
package lorrivex.garsaro.Widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetMyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetMyFactory(getApplicationContext(), intent);
    }
}
