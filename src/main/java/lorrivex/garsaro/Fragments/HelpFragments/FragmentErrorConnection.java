/*
 * Shows a failure screen described by a string map with keys such as "error", "button" and "body".
 * The map and toolbar title travel in the arguments, while the ConnectionCommunicator is held in a
 * field, set by newInstance or taken from the parent fragment after recreation. When "body" holds
 * an HTML document it is shown in an embedded FragmentWebView with the retry views hidden.
 * Otherwise the error text and a retry button are shown, and the button calls onRetry(true) on the
 * communicator. Without a map, a built-in no-connection message is used.
 */
package lorrivex.garsaro.Fragments.HelpFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Fragments.WebView.FragmentWebView;

import java.util.HashMap;

import garsaro.R;

public class FragmentErrorConnection extends Fragment {
    private String toolbarText;
    private static final String TAG_HASHMAP = "hashmap";
    private static final String TAG_TOOLBAR_TEXT = "toolbar_text";
    private HashMap<String, String> hashMap;
    public ConnectionCommunicator connectionCommunicator;
    Button button_retry;
    TextView textView_error;
    View rootView;

    public static FragmentErrorConnection newInstance(HashMap<String, String> hashMap, String toolbarText,
                                                      ConnectionCommunicator connectionCommunicator) {

        FragmentErrorConnection fragmentErrorConnection = new FragmentErrorConnection();
        Bundle args = new Bundle();
        args.putSerializable(TAG_HASHMAP, hashMap);
        args.putString(TAG_TOOLBAR_TEXT, toolbarText);
        fragmentErrorConnection.setArguments(args);
        // The communicator is not put in the bundle, so it is lost on recreation and rebuilt in
        // onCreate.
        fragmentErrorConnection.connectionCommunicator = connectionCommunicator;
        return fragmentErrorConnection;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        hashMap = (HashMap<String, String>) bundle.getSerializable(TAG_HASHMAP);
        toolbarText = bundle.getString(TAG_TOOLBAR_TEXT);
        // After recreation the communicator is the host this screen is shown in, as every caller
        // passes its host.
        if (connectionCommunicator == null)
            connectionCommunicator = (ConnectionCommunicator) getParentFragment();

        // Fallback when no map was passed: a no-connection message with a retry label.
        if (hashMap == null) {
            hashMap = new HashMap<>();
            hashMap.put("code", "0");
            hashMap.put("error", "Нет подключения к интернету");
            hashMap.put("button", "Повторить");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it comes back after another screen changed it.
        ActivityMain activityMain = (ActivityMain) getActivity();
        if (activityMain != null)
            activityMain.refreshActionBar(toolbarText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_on_error_connection, container,
                    false);
            button_retry = rootView.findViewById(R.id.button_retry);
            textView_error = rootView.findViewById(R.id.textView_error);
            initializeButtonAndText();
        }
        // Checked on every view creation, so a cached view still chooses between the web page and
        // the retry views; the test is only whether "body" contains "<!DOCTYPE html>".
        if (hashMap.get("body") != null && hashMap.get("body").contains("<!DOCTYPE html>")) {
            initializeWebView();
            button_retry.setVisibility(View.GONE);
            textView_error.setVisibility(View.GONE);
        }
        else
            initializeButtonAndText();

        return rootView;
    }

    private void initializeButtonAndText() {
        textView_error.setText(hashMap.get("error"));
        String buttonText = hashMap.get("button");
        // Without a "button" entry the label from the layout stays.
        if (buttonText != null)
            button_retry.setText(buttonText);

        button_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectionCommunicator.onRetry(true);
            }
        });
    }

    private void initializeWebView(){
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The HTML body fills relativeLayout_error through a child fragment.
        fragmentTransaction.replace(R.id.relativeLayout_error,FragmentWebView.newInstance(null,hashMap.get("body")));
        fragmentTransaction.commit();
    }
}
