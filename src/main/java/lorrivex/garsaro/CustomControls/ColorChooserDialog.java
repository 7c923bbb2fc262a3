/*
 * Builds a fresh four-column grid of fixed-size square swatches inside an AlertDialog each time
 * show is called. The title must be set before show, because it is read when the dialog is built.
 * The listener is read only when a swatch is tapped.
 */
package lorrivex.garsaro.CustomControls;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridLayout;

import lorrivex.garsaro.Fragments.TabSchedule.Schedule.ColorListener;

/**
 * A grid of colours; a tap hands the colour to the listener and closes the dialog.
 */
public class ColorChooserDialog {
    /**
     * Twelve opaque ARGB values that fill three rows of the four-column grid, in the order they
     * appear on screen.
     */
    private static final int[] COLORS = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50, 0xFF8BC34A,
            0xFFFFEB3B, 0xFFFF9800, 0xFF795548, 0xFF607D8B};
    private Context context;
    private String title;
    private ColorListener colorListener;

    public ColorChooserDialog(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    public void show() {
        GridLayout gridLayout = new GridLayout(context);
        gridLayout.setColumnCount(4);
        // Converts 48 dp to pixels. At density 2.0 each swatch is 96 px square, with a margin of
        // 96 / 6 = 16 px on every side.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        int margin = size / 6;
        // The dialog is created before the swatches so that each click handler can capture it and
        // dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(gridLayout).create();
        for (final int color : COLORS) {
            View view = new View(context);
            view.setBackgroundColor(color);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            gridLayout.addView(view, params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener, a tap only closes the dialog.
                    if (colorListener != null)
                        colorListener.OnColorClick(v, color);
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }
}
