/*
 * Runs the app's bottom-navigation screen. Each tab id maps to one cached FragmentMenu in
 * menuFragments, and selectTab records the tab in a history list before swapping that tab's
 * fragment into the container. Back presses first let the current tab fragment pop its own child
 * stack, then walk back through the tab history, then return to the schedule tab, and finally
 * close the activity. onCreate applies the theme before any view exists and restores tab state
 * written by onSaveInstanceState. It then starts background work: a token fetch, a delayed update
 * check, a review check, the lesson-change job and the receiver that listens for its broadcasts.
 */
package lorrivex.garsaro;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import lorrivex.garsaro.CustomControls.BottomNavigationViewCustom;
import lorrivex.garsaro.Fragments.FragmentMenu;
import lorrivex.garsaro.Fragments.TabNotifications.UpdateNotifications;
import lorrivex.garsaro.Fragments.TabSchedule.Preference.FragmentPreference;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Services.CheckNewReviews;
import lorrivex.garsaro.Services.CheckUpdateLessons.CheckUpdateLessonsJobService;
import lorrivex.garsaro.Services.CheckUpdateLessons.MyBroadcastReceiver;
import lorrivex.garsaro.Values.AppConstants;
import lorrivex.garsaro.Values.AppVariables;
import lorrivex.garsaro.Values.ManageEntities;
import lorrivex.garsaro.Widget.WidgetMyProvider;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;

import garsaro.R;

/**
 * Acts as the listener of its own bottom navigation view, so tab clicks and setSelectedItemId
 * calls both arrive in onNavigationItemSelected.
 */
public class ActivityMain extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    //region VARIABLES
    public static int selectedTabId = -1;//Текущий таб tabId
    /**
     * Tab ids in visiting order, with the most recent last; addTabToHistory keeps each tab at most
     * once, and onBackPressed pops from the end.
     */
    private ArrayList<Integer> arrayList_tabHistory;
    /**
     * Static so other classes can reach it; it is recreated in each onCreate with the current
     * instance as its context.
     */
    public static SpotsDialog progressDialog;

    public Toolbar toolbar;
    BottomNavigationViewCustom bottomNavigationView;
    /**
     * One root fragment per tab id; filled by pushFragment when caching, by restoreStack after
     * recreation, and written to the bundle in onSaveInstanceState.
     */
    public HashMap<Integer, FragmentMenu> menuFragments;
    /**
     * Registered in onCreate and unregistered in onDestroy, so both calls happen once per
     * instance.
     */
    private MyBroadcastReceiver mMyBroadcastReceiverSchedule;

    //endregion
    public ActivityMain() {
        // Required empty public constructor
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkIntentIsBuyWidget(intent);
    }

    /**
     * Acts only on the widget's buy action, and only when a fragment is cached for the current
     * tab. If that fragment is not attached yet, as right after onCreate has committed it, the
     * call is retried once after 400 ms so the transaction can finish first.
     */
    private void checkIntentIsBuyWidget(Intent intent) {
        String action = intent.getAction();
        if(action != null && action.equals(WidgetMyProvider.ACTION_BUY_WIDGET_CLICK)) {
            final FragmentMenu fragmentMenu = menuFragments.get(selectedTabId);
            if(fragmentMenu != null) {
                if(fragmentMenu.isAdded()) {
                    FragmentPreference.openBuyWidgetFragment(fragmentMenu);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FragmentPreference.openBuyWidgetFragment(fragmentMenu);
                        }
                    }, 400);
                }
            }
        }
    }

    //Override Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views and the colors read into AppConstants come from it.
        setTheme();//Установить тему
        super.onCreate(savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        String mainEntityType = "teacher";
        if(AppVariables.getInstance().showButtonHelp())
            mainEntityType = "group";

        firebaseAnalytics.setUserProperty("main_entity_type", mainEntityType);
        firebaseAnalytics.setUserProperty("theme", AppVariables.getInstance().selectedThemeName);

        Entity selectedEntity = ManageEntities.getSelectedEntity();
        if(selectedEntity != null) {
            firebaseAnalytics.setUserProperty("main_entity_id", "" + ManageEntities.getSelectedEntity().idEntity);
        }

        MobileAds.initialize(this, getString(R.string.app_ad_identificator));
        // Published before the tabs are built so that code reaching this activity through
        // AppVariables, such as openLink, finds it.
        AppVariables.getInstance().activityMain = this;

        setContentView(R.layout.activity_main);
        this.toolbar = findViewById(R.id.toolbar);


        // Must run before restoreStack below, which reads the menu items from
        // bottomNavigationView.
        initializeBottomNavigationView(); //Инициализировать Bottom Navigation View
        menuFragments = new HashMap<>();

        // A fresh start opens the schedule tab with an empty history. A recreation restores the
        // history, the selected id and the cached tab fragments from the keys written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            selectedTabId = R.id.menu_schedule;
            arrayList_tabHistory = new ArrayList<>();
        } else {
            arrayList_tabHistory = savedInstanceState.getIntegerArrayList(TAG_HISTORY_TABS);
            selectedTabId = savedInstanceState.getInt(bundleSelectedTabId);
            restoreStack(savedInstanceState);
        }

        // For a restored tab the cached fragment is reused without a new back-stack entry;
        // otherwise a new one is created and cached.
        selectTab(selectedTabId); //Выбрать вкладку


        //Инициализируем конфигурацию для ImageLoader, загружающий изображения из интернета
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(configuration);


        progressDialog = new SpotsDialog(this, "Подождите, идет загрузка...");

        setSupportActionBar(toolbar);
        // The token arrives asynchronously. Messaging upload starts only when an entity was
        // selected at creation time, and reports to the screen already listening.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // The token is handed to AppVariables before the messaging upload starts,
                        // and that upload runs only for a selected entity.
                        AppVariables.getInstance().onTokenSucces(instanceIdResult.getToken());
                        if(selectedEntity != null) {
                            AppVariables.getInstance().startUploadMessaging(UpdateNotifications.interfaceNotification);
                        }
                    }
                });

        if(selectedEntity != null) {
            AppVariables.getInstance().setStartForButtonHelp(selectedEntity);
        }

        // The daily checks run only when an entity is selected and the day is not yet marked as
        // checked; CheckAppUpdate stores the current day when it finishes. The review check skips
        // teacher entities, matching the review tab hidden in initializeBottomNavigationView.
        if(selectedEntity != null && !AppVariables.getInstance().everyDayIsChecked()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String currentVersion = AppVariables.getInstance().versionName;
                    new CheckAppUpdate(ActivityMain.this, currentVersion).execute();
                }
            }, 3500);

            if(!selectedEntity.isTeacher)
                new CheckNewReviews(AppVariables.getInstance().lastCheckReviewDate, this).execute();
        }

        // Restores the badge for reviews counted before this instance existed; a count of zero
        // leaves no badge.
        if(AppVariables.getInstance().newReviewsCount != 0)
            setNewReviewsCount(AppVariables.getInstance().newReviewsCount);

        CheckUpdateLessonsJobService.startJobService(getApplicationContext(), CheckUpdateLessonsJobService.ACTION_START_SERVICE);
        initializeBroadcastReceiver();
        AppVariables.getInstance().initializeBillingClient();

        // Handles the launch intent on a fresh start only: a restored tab already holds the screen.
        // Later intents delivered to this instance arrive through onNewIntent.
        if (savedInstanceState == null)
            checkIntentIsBuyWidget(getIntent());
    }

    /**
     * Listens for ACTION_CHANGES_DETECTED with the default category; onDestroy must unregister the
     * same receiver object.
     */
    private void initializeBroadcastReceiver() {
        mMyBroadcastReceiverSchedule = new MyBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter(CheckUpdateLessonsJobService.ACTION_CHANGES_DETECTED);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(mMyBroadcastReceiverSchedule, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mMyBroadcastReceiverSchedule);

        AppVariables.getInstance().itemMessages = null;
        AppVariables.getInstance().updateNotifications = null;
    }

    /**
     * Shows the count as a badge on the review item; it does nothing while the navigation view is
     * not yet initialized.
     */
    public void setNewReviewsCount(int newReviewsCount) {
        if(bottomNavigationView != null) {
            MenuItem menuItem_review = bottomNavigationView.getMenu().findItem(R.id.menu_review);
            bottomNavigationView.showBadge(menuItem_review.getItemId(), newReviewsCount);
        }
    }
    /**
     * Returns the icon view for a menu id, or null before the navigation view exists.
     */
    public View getBottomNavigationViewById(int id) {
        if(bottomNavigationView != null)
            return bottomNavigationView.getViewIcon(id);

        return null;
    }

    private void initializeBottomNavigationView() {
        bottomNavigationView = findViewById(R.id.bottomNavigationView);

        // The review tab is visible only for a selected entity that is not a teacher; with no
        // selected entity it is hidden as well.
        if(ManageEntities.getSelectedEntity() == null || ManageEntities.getSelectedEntity().isTeacher)
            bottomNavigationView.getMenu().findItem(R.id.menu_review).setVisible(false);

        bottomNavigationView.setOnNavigationItemSelectedListener(this);
    }
    /**
     * Resolves the stored theme id, applies it, and only then reads AppConstants colors from the
     * applied theme. On API 21 and later the status bar is drawn in colorPrimaryDark.
     */
    private void setTheme() {
        AppVariables.getInstance().initializeSelectedThemeId(this);
        setTheme(AppVariables.getInstance().selectedThemeId);
        AppConstants.initializeColors(getTheme(), getApplicationContext());
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(AppConstants.colorPrimaryDark);
        }
    }
    //region SAVE INSTANCE STATE
    private final String  TAG_HISTORY_TABS = "historyTabs",
            bundleSelectedTabId = "selectedTab";
    /**
     * Looks up each menu item's fragment under the key "" + itemId, the same key
     * onSaveInstanceState writes. Tabs without a saved fragment stay absent and are created again
     * when first selected.
     */
    private void restoreStack(Bundle savedInstanceState) {
        Menu menu = bottomNavigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            FragmentMenu fragmentMenu = (FragmentMenu) getSupportFragmentManager().getFragment(savedInstanceState, "" + menu.getItem(i).getItemId());
            if(fragmentMenu != null)
                menuFragments.put(menu.getItem(i).getItemId(), fragmentMenu);
        }
    }

    /**
     * Сохранение состояния фрагментов.
     * @param outState - куда будет происходить запись
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList(TAG_HISTORY_TABS, arrayList_tabHistory);
        // Saves the id that the navigation view shows as selected rather than the static field.
        outState.putInt(bundleSelectedTabId, bottomNavigationView.getSelectedItemId());

        // Each cached tab fragment goes into the bundle under its tab id as a string, which is
        // what restoreStack looks up.
        ArrayList<Integer> keys = new ArrayList<>(menuFragments.keySet());
        for(int i = 0; i < keys.size(); i++) {
            int key = keys.get(i);
            getSupportFragmentManager().putFragment(outState, "" + key, menuFragments.get(key));
        }
    }

    //endregion

    //region NAVIGATION METHODS

    /**
     * Заменить fragmentStack
     * @param fragmentMenu - активный фрагмент
     * @param cacheFragment - надо ли закэшировать данный фрагмент
     * @param tabId - идентификация таба
     */
    public void pushFragment(FragmentMenu fragmentMenu, boolean cacheFragment, int tabId) {
        // generate Fragment TAG name based on class name and tabId
        String tag = fragmentMenu.getClass().getSimpleName() + "_" + tabId;

        // The tag is the fragment's simple class name plus the tab id; for a FragmentMenu on tab 5
        // it would be "FragmentMenu_5".
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // replace removes whichever tab fragment was in the container.
        ft.replace(R.id.container, fragmentMenu, tag);


        // Only newly created fragments are cached and get a back-stack entry. Re-showing a cached
        // fragment passes false, so switching between visited tabs does not grow the back stack.
        if(cacheFragment) {
            menuFragments.put(tabId, fragmentMenu);
            ft.addToBackStack(null);
        }

        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // Expects a cached fragment for selectedTabId. The tab's own child stack is popped first
        // whenever backPressedHandle reports one.
        FragmentMenu fragmentMenu = menuFragments.get(selectedTabId);
        if(fragmentMenu.backPressedHandle()) {
            fragmentMenu.popChildFragmentManager();
        }
        else if (arrayList_tabHistory.size() > 1) { //Если в истории больше одного таба
            // Drops the current tab and selects the previous one through the navigation view,
            // which calls onNavigationItemSelected and then selectTab. Example: [schedule, news,
            // review] becomes [schedule, news], and selecting news moves it to the end, leaving
            // [schedule, news].
            int position = arrayList_tabHistory.size() - 1;
            arrayList_tabHistory.remove(position);//текущий таб

            position = arrayList_tabHistory.size() - 1;
            int tabId = arrayList_tabHistory.get(position);//таб для перехода
            MenuItem menuItem = bottomNavigationView.getMenu().findItem(tabId);
            bottomNavigationView.setSelectedItemId(menuItem.getItemId());
        } else {
            // With one entry or fewer left, a non-schedule tab returns to schedule. selectTab adds
            // schedule and the clear then empties the history, so the next back press on schedule
            // finishes the activity.
            if (selectedTabId != R.id.menu_schedule) {
                // setChecked marks the item without going through onNavigationItemSelected, so
                // selectTab is called directly.
                bottomNavigationView.getMenu().findItem(R.id.menu_schedule).setChecked(true);

                selectTab(R.id.menu_schedule);
                arrayList_tabHistory.clear();
            } else if (selectedTabId == R.id.menu_schedule){
                finish();
            }
        }
    }


    /**
     * Если совершаем операцию в новом табе, то добавляем идентификатор входящего таба
     * @param tabId - идентификатор входящего таба
     */
    private void addTabToHistory(int tabId) {
        // Moves tabId to the end so each tab appears once. Example: adding B to [A, B, C] gives
        // [A, C, B].
        for (int i = 0; i < arrayList_tabHistory.size(); i++) {
            if(tabId == arrayList_tabHistory.get(i)) {
                arrayList_tabHistory.remove(i);
            }
        }
        arrayList_tabHistory.add(tabId);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow follows the same path as the back button.
        onBackPressed();
        return true;
    }

    //endregion

    //region GET WIDTH AND HEIGHT

    public int[] getWidthAndHeight() {

        // Returns {width, height} in pixels from the default display's metrics.
        int widthAndHeight[] = {0, 0};
        // 1. получить размеры экрана
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // 2. получить width и height
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        widthAndHeight[0] = width;
        widthAndHeight[1] = height;

        return widthAndHeight;
    }
    //endregion

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // A different item switches tabs and returns true so the view marks it selected.
        // Reselecting the current item returns the tab to its first screen when it has a stack,
        // and returns false.
        if(item.getItemId() != bottomNavigationView.getSelectedItemId()) {
            selectTab(item.getItemId());
        } else {
            FragmentMenu fragmentMenu = menuFragments.get(item.getItemId());
            if (fragmentMenu.backPressedHandle()) {
                fragmentMenu.popToFirstFragment();
            }

            return false;
        }

        return true;
    }


    /**
     * The history is updated before the fragment is shown; a fragment built by
     * FragmentMenu.newInstance is cached under this tab id.
     */
    private void selectTab(int tabId) {
        selectedTabId = tabId;
        addTabToHistory(selectedTabId);

        FragmentMenu fragment = menuFragments.get(selectedTabId);
        if (fragment == null) {
            pushFragment(FragmentMenu.newInstance(selectedTabId), true, tabId);
        } else {
            pushFragment(menuFragments.get(selectedTabId), false, tabId);
        }
    }

    //Other methods
    //Метод для поиска фрагмента по тэгу в стеке стеков фрагментов
    public Fragment findFragmentInStack(String tag) {
        // Searches the child fragment manager of each cached tab fragment in key-set order and
        // returns the first fragment with the tag, or null.
        ArrayList<Integer> keys = new ArrayList<>(menuFragments.keySet());
        for(int i = 0; i < keys.size(); i++) {
            FragmentMenu fragmentMenu = menuFragments.get(keys.get(i));
            if(fragmentMenu != null) {
                Fragment fragment = fragmentMenu.getChildFragmentManager().findFragmentByTag(tag);
                if(fragment != null)
                    return fragment;
            }
        }
        return null;
    }

    /**
     * The cast truncates toward zero: 8 dp at density 2.0 gives 16 px, and 7 dp at density 1.5
     * gives 10.5, stored as 10.
     */
    public int getPixelsFromDp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Expects a cached fragment for the current tab. The up arrow shows only when that fragment
     * reports its own back stack.
     */
    public void refreshActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            FragmentMenu fragmentMenu = menuFragments.get(selectedTabId);
            boolean flag = fragmentMenu.backPressedHandle();
            actionBar.setDisplayHomeAsUpEnabled(flag);
            actionBar.setDisplayShowHomeEnabled(flag);
            actionBar.setTitle(title);
        }
    }

    public void openLink(String link, boolean logEvent) {
        if (link.startsWith("http://") || link.startsWith("https://")) {
            if (AppVariables.getInstance().activityMain != null) {
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                AppVariables.getInstance().activityMain.startActivity(openUrlIntent);

                if(logEvent) {
                    Bundle params = new Bundle();
                    params.putString("url", link);
                    firebaseAnalytics.logEvent("url_open", params);
                }
            }
        }
    }

    /**
     * Assigned in onCreate and read by openLink.
     */
    FirebaseAnalytics firebaseAnalytics;
    public void hideKeyboard() {
        // A focused view is needed for its window token; with nothing focused the keyboard is left
        // alone.
        View view = this.getCurrentFocus();
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
