/*
 * Shows the fixed layout fragment_is_downloading and has no state or behaviour beyond inflating
 * it.
 */
package lorrivex.garsaro.Fragments.HelpFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import garsaro.R;

public class FragmentIsDownloading extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_is_downloading,container,false);
    }
}
