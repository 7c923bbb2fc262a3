/*
 * Callback through which a colour chooser reports the tapped view and the chosen colour value.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Schedule;

import android.view.View;

public interface ColorListener {
    void OnColorClick(View view, int color);
}
