/*
 * Shows the downloaded messages as a list with no dividers and a placeholder view when the list is
 * empty. The list comes in as a serializable argument from newInstance and is read in onCreate. It
 * is written back on save, so recreation keeps it without relying on the shared cache, and
 * onCreateView builds the adapter around that same list.
 */
package lorrivex.garsaro.Fragments.TabNotifications;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Models.ItemMessage;

import java.util.ArrayList;

import garsaro.R;

public class FragmentNotificationsList extends ListFragment {
    private static final String TAG_MESSAGES = "messages";
    private NotificationsAdapter notificationsAdapter;
    private ArrayList<ItemMessage> itemMessages;
    private View emptyView;

    /**
     * Callers pass the cached AppVariables list. The factory stores it in the arguments so the
     * framework can recreate the fragment through its default constructor.
     */
    public static FragmentNotificationsList newInstance(ArrayList<ItemMessage> itemMessageArrayList) {
        FragmentNotificationsList fragmentNotificationsList = new FragmentNotificationsList();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAG_MESSAGES, itemMessageArrayList);
        fragmentNotificationsList.setArguments(bundle);
        return fragmentNotificationsList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first creation reads the arguments. After a restore, the copy from the saved state
        // is used instead.
        if (savedInstanceState == null)
            itemMessages = (ArrayList<ItemMessage>) getArguments().getSerializable(TAG_MESSAGES);
        else
            itemMessages = (ArrayList<ItemMessage>) savedInstanceState.getSerializable(TAG_MESSAGES);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(TAG_MESSAGES, itemMessages);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the list view and emptyView both exist. Registering
        // emptyView lets the ListView show it in place of the list whenever the adapter has no
        // rows.
        getListView().setDividerHeight(0);
        getListView().setEmptyView(emptyView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new adapter and a new empty view are made on every view creation, and both use the
        // current itemMessages.
        notificationsAdapter = new NotificationsAdapter((ActivityMain) getActivity(), itemMessages);
        emptyView = getLayoutInflater().inflate(R.layout.textview_no_lessons, container, false);
        setListAdapter(notificationsAdapter);
        // The superclass builds the standard ListFragment layout; the adapter was set just before
        // this call. The empty view shows only from inside that layout, beside the list.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((ViewGroup) view.findViewById(android.R.id.list).getParent()).addView(emptyView);
        return view;
    }
}
