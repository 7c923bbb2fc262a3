/*
 * Shows either a remote URL or a given HTML string inside a WebView. newInstance stores both
 * values in the fragment arguments. onCreateView reads them only when rootView is first inflated:
 * it renders the HTML when page is non-null and loads the url otherwise. A CustomWebViewClient
 * built with the host activity handles the WebView's page events. The inflated view and the
 * WebView are kept in fields and returned unchanged on later onCreateView calls.
 */
package lorrivex.garsaro.Fragments.WebView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import lorrivex.garsaro.ActivityMain;

import garsaro.R;

public class FragmentWebView extends Fragment {

    private static final String TAG_URL = "url";
    private static final String TAG_PAGE = "page";
    private View rootView;
    private WebView webView;

    /**
     * Either argument may be null. When page is non-null it takes precedence over url.
     */
    public static FragmentWebView newInstance(String url, String page) {
        FragmentWebView webViewFragment = new FragmentWebView();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_URL, url);
        bundle.putString(TAG_PAGE, page);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_webview, container, false);
            webView = rootView.findViewById(R.id.webView);
            WebSettings mWebSettings = webView.getSettings();
            mWebSettings.setBuiltInZoomControls(true);
            mWebSettings.setDisplayZoomControls(false);
            mWebSettings.setJavaScriptEnabled(true);

            mWebSettings.setLoadWithOverviewMode(true);
            mWebSettings.setUseWideViewPort(true);
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // The host must be an ActivityMain, or this cast throws ClassCastException.
            webView.setWebViewClient(new CustomWebViewClient((ActivityMain) getActivity()));

            // Precondition: the fragment was built through newInstance, so getArguments is
            // non-null.
            Bundle arguments = getArguments();
            String url = arguments.getString(TAG_URL);
            String page = arguments.getString(TAG_PAGE);

            if (page == null) {
                webView.loadUrl(url);
            } else {
                // The HTML string is rendered directly as UTF-8 text/html instead of being
                // fetched.
                webView.loadDataWithBaseURL("", page, "text/html", "UTF-8", "");
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
