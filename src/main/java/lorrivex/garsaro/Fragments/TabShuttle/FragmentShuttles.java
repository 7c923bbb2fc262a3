/*
 * Shows a shuttle map web page in a WebView and logs an analytics event when the screen opens. The
 * view is inflated and the page loaded only on the first onCreateView. Later calls return the same
 * rootView, so the page is not reloaded. onActivityCreated logs the event through rootView's
 * context, which relies on onCreateView having run first, as the fragment lifecycle guarantees.
 * onResume sets the action bar title through the hosting ActivityMain.
 */
package lorrivex.garsaro.Fragments.TabShuttle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import lorrivex.garsaro.ActivityMain;

import com.google.firebase.analytics.FirebaseAnalytics;

import garsaro.R;

public class FragmentShuttles extends Fragment {

    private View rootView;

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is kept in a field, so rebuilding the fragment's view reuses the loaded WebView
        // and does not fetch the page again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_webview, container, false);
            WebView webView = rootView.findViewById(R.id.webView);
            WebSettings mWebSettings = webView.getSettings();
            // Pinch zoom works while the on-screen zoom buttons stay hidden.
            mWebSettings.setBuiltInZoomControls(true);
            mWebSettings.setDisplayZoomControls(false);
            mWebSettings.setJavaScriptEnabled(true);

            // A wide viewport together with overview mode zooms the page out to fit the screen
            // width.
            mWebSettings.setLoadWithOverviewMode(true);
            mWebSettings.setUseWideViewPort(true);
            // LOAD_NO_CACHE makes every load go to the network instead of the WebView cache.
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            String url = "https://shuttlemap.example/map/?from=apps";

            webView.loadUrl(url);

        }
        setHasOptionsMenu(true);
        setHasOptionsMenu(false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("name", "shuttles");
        // The event name and the "name" value "shuttles" identify this module in analytics.
        FirebaseAnalytics.getInstance(rootView.getContext()).logEvent("extra_modules_open", analyticsBundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMain activityMain = (ActivityMain) getActivity();
        // getActivity returns null once the fragment is detached. The cast assumes the host is
        // ActivityMain.
        if (activityMain != null) {
            activityMain.refreshActionBar(getString(R.string.fragment_shuttles));
        }
    }
}
