/*
 * Intercepts every navigation inside the web view and hands the URL to the activity instead.
 */
package lorrivex.garsaro.Fragments.WebView;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import lorrivex.garsaro.ActivityMain;

/**
 * Links tapped in the page open outside the web view, through ActivityMain.openLink.
 */
public class CustomWebViewClient extends WebViewClient {
    private ActivityMain activityMain;

    public CustomWebViewClient(ActivityMain activityMain) {
        this.activityMain = activityMain;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (activityMain != null)
            activityMain.openLink(url, false);
        // Returning true stops the web view from loading the URL itself, even when no activity is
        // set and the tap does nothing.
        return true;
    }
}
