/*
 * Builds the settings screen from an XML preference resource and routes taps on its entries.
 * Choosing groups or teachers, sending a message and buying the widget each push a child fragment
 * onto the parent FragmentMenu, rating opens the store page, and sharing opens a send chooser.
 * Changing the theme preference finishes the host activity and starts it again from its own
 * intent, so the screen is rebuilt. The teacher entry is shown only when the build flag enables
 * it. The two static helpers let other code open the purchase or entity-list screens when it holds
 * a FragmentMenu.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Preference;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Fragments.FragmentMenu;
import lorrivex.garsaro.Fragments.TabSchedule.Preference.SelectEntity.FragmentSelectEntity;
import lorrivex.garsaro.Fragments.TabSchedule.Preference.SendMessage.FragmentSendMessage;
import lorrivex.garsaro.Fragments.TabSchedule.Preference.WidgetPurchase.FragmentWidgetPurchase;
import lorrivex.garsaro.Values.AppVariables;

import com.google.firebase.analytics.FirebaseAnalytics;

import garsaro.BuildConfig;
import garsaro.R;

public class FragmentPreference extends PreferenceFragmentCompat
                        implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Keys must match those in R.xml.setting, or the lookups in onCreatePreferences get null and
     * the chained calls throw; as final fields initialised with literals they are constants, which
     * lets them serve as switch labels below.
     */
    private final String TAG_THEME = "theme";
    private final String TAG_GROUPS = "select_group";
    private final String TAG_TEACHERS = "select_teacher";
    private final String TAG_MESSAGE = "send_message";
    private final String TAG_SHARE = "share_apps";
    private final String TAG_RATE = "rate_app";
    private final String TAG_PURCHASE_WIDGET = "purchase_widget";


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preferences must be inflated before any findPreference lookup can succeed.
        addPreferencesFromResource(R.xml.setting);

        findPreference(TAG_THEME).setOnPreferenceChangeListener(this);
        findPreference(TAG_GROUPS).setOnPreferenceClickListener(this);

        Preference teachers = findPreference(TAG_TEACHERS);
        // With the flag off the teacher entry is hidden and gets no click listener, so the teacher
        // case in onPreferenceClick is never reached.
        if(BuildConfig.BASE_TEACHERS_ENABLED) {
            teachers.setOnPreferenceClickListener(this);
        }
        else {
            teachers.setVisible(false);
        }

        findPreference(TAG_MESSAGE).setOnPreferenceClickListener(this);
        findPreference(TAG_SHARE).setOnPreferenceClickListener(this);
        findPreference(TAG_RATE).setOnPreferenceClickListener(this);

        Preference purchase_widget = findPreference(TAG_PURCHASE_WIDGET);
        // The title is set from code, replacing whatever the XML gives this entry.
        purchase_widget.setTitle(R.string.title_widget_purchase_preference);
        purchase_widget.setOnPreferenceClickListener(this);
    }

    /**
     * Logs a parameterless analytics event, using the main activity held in AppVariables as
     * context, then pushes the purchase screen; unlike openListFragment it does not check for a
     * null menu.
     */
    public static void openBuyWidgetFragment(FragmentMenu fragmentMenu) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppVariables.getInstance().activityMain);
        mFirebaseAnalytics.logEvent("widget_offer_open", null);
        fragmentMenu.pushChildFragment(new FragmentWidgetPurchase(), true);
    }

    /**
     * false opens the group list and true the teacher list; a null menu means nothing happens.
     */
    public static void openListFragment(boolean isTeacher, FragmentMenu fragmentMenu) {
        if(fragmentMenu != null) {
            fragmentMenu.pushChildFragment(FragmentSelectEntity.newInstance(isTeacher), true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMain activityMain = (ActivityMain) getActivity();
        // Runs on every resume, so returning from a child screen puts the settings title back.
        if(activityMain != null) activityMain.refreshActionBar(getString(R.string.fragment_settings));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // After these two calls the fragment ends up contributing no options menu.
        setHasOptionsMenu(true);
        setHasOptionsMenu(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The text joins a fixed message, a store link built from the package name and the iOS URL
     * from build config; any exception while building or launching is swallowed.
     */
    private void shareApps() {
        ActivityMain activityMain = (ActivityMain) getActivity();
        // Returns without sharing if the fragment is detached from its activity.
        if(activityMain == null) return;
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String text = "\nСкачай приложения с расписанием для нашего университета\n\nAndroid: https://play.google.com/store/apps/details?id=";
            text += AppVariables.getInstance().packageName + "\n\n";
            text += "iOS: " + BuildConfig.BASE_IOS_URL;
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(sendIntent, "Отправить ссылки в"));
        }
        catch (Exception ignored){}
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Each case casts the parent fragment to FragmentMenu, so this screen must be hosted
        // inside one.
        switch (preference.getKey()) {
            case TAG_GROUPS:
                openListFragment(false, (FragmentMenu) getParentFragment());
                break;
            case TAG_TEACHERS:
                openListFragment(true, (FragmentMenu) getParentFragment());
                break;
            case TAG_MESSAGE:
                ((FragmentMenu) getParentFragment()).pushChildFragment(new FragmentSendMessage(), true);
                break;
            case TAG_RATE: {
                ActivityMain activityMain = (ActivityMain) getActivity();
                if(activityMain != null) activityMain.openLink("https://play.google.com/store/apps/details?id=" + AppVariables.getInstance().packageName, false);
                break;
            }
            case TAG_SHARE:
                shareApps();
                break;
            case TAG_PURCHASE_WIDGET:
                openBuyWidgetFragment((FragmentMenu) getParentFragment());
                break;
        }

        // Returning false leaves the click unconsumed, so any default handling still runs.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (preference.getKey()) {
            case TAG_THEME: {
                ActivityMain activityMain = (ActivityMain) getActivity();
                if(activityMain != null) {
                    // The current intent is reused, so the restarted activity gets the same action
                    // and extras; finish comes first, then the new start.
                    Intent intent = getActivity().getIntent();
                    getActivity().finish();
                    startActivity(intent);
                }
                // Returning true lets the preference store the new theme value.
                return true;
            }
        }
        return false;
    }
}
