/*
 * Hosts the notifications tab and swaps one child fragment into R.id.linearLayout_container: a
 * loading screen, an error screen or the message list. The message list and the download task both
 * live in the AppVariables singleton, so onCreate and onStart choose what to show by reading that
 * shared state, and they call startUploadMessaging when nothing is cached. Progress arrives
 * through InterfaceNotification, whose static receiver on UpdateNotifications this fragment sets
 * or takes over, and retries arrive through ConnectionCommunicator. A static flag records that the
 * bottom navigation icon is shaking, and onResume stops that animation once the tab is shown.
 */
package lorrivex.garsaro.Fragments.TabNotifications;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Fragments.HelpFragments.ConnectionCommunicator;
import lorrivex.garsaro.Fragments.HelpFragments.FragmentErrorConnection;
import lorrivex.garsaro.Fragments.HelpFragments.FragmentIsDownloading;
import lorrivex.garsaro.Values.AppVariables;
import lorrivex.garsaro.Values.ManageEntities;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import garsaro.R;

public class FragmentNotifications extends Fragment implements InterfaceNotification, ConnectionCommunicator {
    private final String TAG_ANIMATION_ENABLED = "timerIsEnabled";
    /**
     * Static so UpdateNotifications can raise it without holding an instance. It is also copied
     * into the saved-state bundle under TAG_ANIMATION_ENABLED and read back in onCreate.
     */
    public static boolean isAnimationEnabled;
    private static Thread thread;
    private FragmentNotificationsList fragmentNotificationsList;
    private String toolbarText;
    private View rootView;

    public FragmentNotifications() {
    }

    /**
     * Runs from onResume and does nothing while the flag is false. Otherwise it stops the
     * animation on the bottom navigation item, if that view exists, and then calls
     * setLastNotificationId on AppVariables.
     */
    private void checkAnimation() {
        if (!isAnimationEnabled) return;
        View viewIcon = AppVariables.getInstance().activityMain.getBottomNavigationViewById(R.id.menu_notifications);
        if (viewIcon != null)
            viewIcon.clearAnimation();
        AppVariables.getInstance().setLastNotificationId();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The child list is saved by reference through the child FragmentManager only while it is
        // attached, because putFragment needs an added fragment. onCreate fetches it back under
        // the same class-name key.
        if (fragmentNotificationsList != null && fragmentNotificationsList.isAdded())
            getChildFragmentManager().putFragment(outState, FragmentNotificationsList.class.getSimpleName(), fragmentNotificationsList);
        outState.putBoolean(TAG_ANIMATION_ENABLED, isAnimationEnabled);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView is set in onCreateView, which runs before this callback, so its context is
        // available here.
        FirebaseAnalytics.getInstance(rootView.getContext()).logEvent("messages_open", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarText = getString(R.string.fragment_notification);
        // After recreation the child list and the animation flag come from the bundle and no
        // download is started here; onStart then shows the restored list.
        if (savedInstanceState != null) {
            fragmentNotificationsList = (FragmentNotificationsList) getChildFragmentManager().getFragment
                    (savedInstanceState, FragmentNotificationsList.class.getSimpleName());
            isAnimationEnabled = savedInstanceState.getBoolean(TAG_ANIMATION_ENABLED);
        } else if (AppVariables.getInstance().itemMessages == null) {
            // With no cached messages, a download starts only when no task object exists yet and
            // an entity is selected. If a task already exists, its callbacks are just redirected
            // to this instance so the results reach the new fragment.
            if (AppVariables.getInstance().updateNotifications == null && ManageEntities.getSelectedEntity() != null)
            AppVariables.getInstance().startUploadMessaging(this);
            else if (AppVariables.getInstance().updateNotifications != null) {
                UpdateNotifications.interfaceNotification = this;
            }
        }
    }

    public void setFragment(Fragment _fragment) {
        // Transactions are skipped while the fragment is detached or its state is already saved,
        // because committing after onSaveInstanceState throws IllegalStateException. A result that
        // arrives in that window is not shown, and the next onStart picks the child again.
        if (isAdded() && !isStateSaved()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.linearLayout_container, _fragment);
            fragmentTransaction.commit();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Chooses the child in this order: a kept list, a list built from cached messages, a
        // loading screen for a running task, a new download when the task finished without
        // messages, an error when no entity is selected, and otherwise a new download. A task that
        // exists but is still PENDING causes no change here.
        if (fragmentNotificationsList != null)
            setFragment(fragmentNotificationsList);
        else if (AppVariables.getInstance().itemMessages != null) {
            fragmentNotificationsList = FragmentNotificationsList.newInstance(AppVariables.getInstance().itemMessages);
            setFragment(fragmentNotificationsList);
        } else if (AppVariables.getInstance().updateNotifications != null) {
            if (AppVariables.getInstance().updateNotifications.getStatus() == AsyncTask.Status.RUNNING) {
                // A fragment made again while the task runs takes over its callbacks.
                UpdateNotifications.interfaceNotification = this;
                startDownloading();
            }
            else if (AppVariables.getInstance().updateNotifications.getStatus() == AsyncTask.Status.FINISHED &&
                    AppVariables.getInstance().itemMessages == null)
            AppVariables.getInstance().startUploadMessaging(this);
        } else if (ManageEntities.getSelectedEntity() == null) {
            // Builds a params map in the same shape the download returns, with code "0", so
            // FragmentErrorConnection can show it and call onRetry.
            HashMap<String, String> params = new HashMap<>();
            params.put("error", "Не выбрана группа/преподаватель");
            params.put("code", "0");
            setFragment(FragmentErrorConnection.newInstance(
                    params,
                    getString(R.string.fragment_notification),
                    this
            ));
        } else {
            AppVariables.getInstance().startUploadMessaging(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceBundle) {
        // The inflated view is kept and returned on later calls, so each fragment instance
        // inflates its layout only once.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_notification, container, false);
        }
        setHasOptionsMenu(true);
        setHasOptionsMenu(false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the action bar title each time the tab becomes visible, then stops the icon
        // animation.
        ActivityMain activityMain = (ActivityMain) getActivity();
        if (activityMain != null) {
            activityMain.refreshActionBar(activityMain.getString(R.string.fragment_notification));
        }
        checkAnimation();
    }

    @Override
    public void onMessageDownloaded(HashMap<String, String> params) {
        // A null result or any code other than "200" shows the error screen with the same params.
        // On "200" the list is built only if onPostExecute has already stored messages; otherwise
        // the current child stays.
        if (params == null || !params.get("code").equals("200")) { //нет соединения
            setFragment(FragmentErrorConnection.newInstance(params, toolbarText, this));
            return;
        }
        if (params.get("code").equals("200") && AppVariables.getInstance().itemMessages != null) {
            fragmentNotificationsList = FragmentNotificationsList.newInstance(AppVariables.getInstance().itemMessages);
            setFragment(fragmentNotificationsList);
        }
    }

    @Override
    public void startDownloading() {
        // Called from the task's onPreExecute and from onStart; it replaces whatever child is
        // shown with the loading fragment.
        setFragment(new FragmentIsDownloading());
    }

    @Override
    public void onRetry(boolean retry) {
        // The retry flag is ignored, and every retry passes this fragment to startUploadMessaging
        // again.
        AppVariables.getInstance().startUploadMessaging(this);
    }
}
