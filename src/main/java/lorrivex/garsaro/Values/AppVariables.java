/*
 * Process-wide singleton holding runtime state: settings backed by SharedPreferences, app version
 * info, saved entities with their lessons, lesson colours and notification data, plus the in-app
 * purchase flow for the widget. getInstance returns nothing until initInstance has run, and
 * construction loads preferences, then package info, then saved entities and colours from
 * ApplicationSchedule.dataBase. Billing works in stages: initializeBillingClient connects, then
 * refreshMyPurchases and querySkuDetails fill the purchase state and mSkuDetailsMap, which
 * launchBilling needs before it can start a purchase. Most setters write the field and the
 * matching preference together so a restart reads the same value back.
 */
package lorrivex.garsaro.Values;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.ApplicationSchedule;
import lorrivex.garsaro.CheckAppUpdate;
import lorrivex.garsaro.Fragments.TabNotifications.InterfaceNotification;
import lorrivex.garsaro.Fragments.TabNotifications.UpdateNotifications;
import lorrivex.garsaro.Fragments.TabSchedule.Preference.WidgetPurchase.FragmentWidgetPurchase;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Models.ItemMessage;
import lorrivex.garsaro.Services.CheckUpdateLessons.CheckUpdateLessonsJobService;
import lorrivex.garsaro.Widget.WidgetMyProvider;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garsaro.R;

@SuppressLint("StaticFieldLeak")
public class AppVariables implements PurchasesUpdatedListener {
    private Context applicationContext;
    public String packageName, versionName, osVersion;
    public int versionCode;
    public ArrayList<Entity> savedEntities;
    public HashMap<String, Integer> lessonColors;
    public UpdateNotifications updateNotifications;
    public ArrayList<ItemMessage> itemMessages;
    /**
     * Assigned from outside; billing, the token fallback and setWidgetWasPurchased dereference it,
     * so it has to be set before they run.
     */
    public ActivityMain activityMain;
    /**
     * Produces the yyyy-MM-dd'T'HH:mm:ss strings stored for lastCheckReviewDate.
     */
    SimpleDateFormat simpleDateFormatForLastCheckReview = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private SharedPreferences sharedPreferences;
    public int selectedThemeId;
    public String selectedThemeName;
    public boolean firstWeekIsOdd;
    public Integer lastNotificationId;
    public int newReviewsCount;
    public boolean isWidgetWasPurchased;
    public String lastCheckReviewDate;
    /**
     * The single instance, created by initInstance.
     */
    private static AppVariables appVariables;
    private BillingClient mBillingClient;

    //This is on purchased widget
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // When the library passes no list, the stored purchase state is left as it is; the
        // response code itself is not checked here.
        if (purchases != null)
            handleWidgetPurchase(purchases);
    }

    //payment for widget
    public void launchBilling(String SKU_ID) {
        // Needs querySkuDetails to have stored the widget SKU first, since the details come only
        // from mSkuDetailsMap.
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                .setSkuDetails(getInstance().mSkuDetailsMap.get(SKU_ID)).build();
        // The flow is shown over activityMain, and its outcome comes back through
        // onPurchasesUpdated.
        mBillingClient.launchBillingFlow(activityMain, purchaseParams);
    }

    //this function triggers when widget was been purchased or sell
    public void setWidgetWasPurchased(boolean wasPurchased) {
        isWidgetWasPurchased = wasPurchased;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The same key is read back in initializeSharedPreferences on the next start.
        editor.putBoolean(applicationContext.getString(R.string.key_pref_widget_was_purchased), wasPurchased);
        editor.apply();

        // The widget is redrawn and the lesson-check job restarted so both can react to the new
        // purchase state.
        WidgetMyProvider.refreshWidget(activityMain);
        CheckUpdateLessonsJobService.startJobService(activityMain, "ACTION_RESTART_SERVICE");

        // The purchase screen is updated only if it is currently in the fragment stack.
        FragmentWidgetPurchase fragmentWidgetPurchase = (FragmentWidgetPurchase) activityMain.findFragmentInStack(FragmentWidgetPurchase.class.getSimpleName());
        if (fragmentWidgetPurchase != null)
            fragmentWidgetPurchase.setWidgetIsPurchased(isWidgetWasPurchased);
    }

    //sku details loaded from the billing library, keyed by sku
    public Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

    public void initializeBillingClient() {
        // Built on activityMain with this object as the purchase-update listener, so activityMain
        // must be set first.
        mBillingClient = BillingClient.newBuilder(activityMain)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Purchases and SKU details are loaded only after a successful connection;
                // onBillingServiceDisconnected does nothing, so after a disconnect nothing is
                // refreshed until this method is called again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    refreshMyPurchases();
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void refreshMyPurchases() {
        // Synchronous query of the in-app purchases the library already knows; the result goes
        // through the same handler as live updates.
        Purchase.PurchasesResult queryPurchase = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> queryPurchases = queryPurchase.getPurchasesList();
        if (queryPurchases != null)
            handleWidgetPurchase(queryPurchases);
    }

    private void handleWidgetPurchase(List<Purchase> purchases) {
        // Starts false, so a list without a purchased widget SKU turns a previously stored
        // purchase off.
        boolean wasPurchased = false;
        for (Purchase purchase : purchases) {
            // Pending purchases do not count; only the PURCHASED state does, and each matching
            // purchase is checked for acknowledgement.
            if (purchase.getSku().equals(AppConstants.APP_PURCHASE_WIDGET) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                checkAcknowledge(purchase);
                wasPurchased = true;
            }
        }
        // setWidgetWasPurchased runs only on a change, which avoids repeated widget refreshes and
        // job restarts.
        if (isWidgetWasPurchased!=wasPurchased) {
            setWidgetWasPurchased(wasPurchased);
        }
    }

    private void checkAcknowledge(Purchase purchase) {
        // Acknowledge the purchase if it has not been acknowledged yet
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }

    //called when the purchase has been acknowledged
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult BillingResult) {
            // Guarded so that no toast is attempted without a context.
            if (applicationContext != null)
                Toast.makeText(applicationContext, "Оплата виджета прошла успешно!", Toast.LENGTH_LONG).show();
        }
    };

    private void querySkuDetails() {
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        // Only the widget SKU is requested, as a one-time in-app product.
        skuList.add(AppConstants.APP_PURCHASE_WIDGET);
        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Entries are keyed by SKU string so launchBilling can find them by the same
                    // id; a later response overwrites earlier entries.
                    for (SkuDetails k : skuDetailsList)
                        mSkuDetailsMap.put(k.getSku(), k);
                }
            }
        });
    }

    public boolean everyDayIsChecked() {
        // True only when the date saved under the CheckAppUpdate class name equals today's
        // yyyy-MM-dd; a missing value counts as not checked.
        String currentDate = AppConstants.getSimpleDateFormat(AppConstants.TimeTypes.dateFormatDay).format(new Date());
        String lastUpdate = sharedPreferences.getString(CheckAppUpdate.class.getSimpleName(), null);
        return lastUpdate != null && lastUpdate.equals(currentDate);
    }

    /**
     * The date passed in must use the day format, or everyDayIsChecked never matches it.
     */
    public void everyDaySetChecked(String currentDate) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CheckAppUpdate.class.getSimpleName(), currentDate);
        editor.apply();
    }

    //singleton
    public static void initInstance(Context applicationContext) {
        // Only the first call creates the instance; contexts passed in later calls are ignored.
        if (appVariables == null) {
            appVariables = new AppVariables(applicationContext);
        }
    }

    public static AppVariables getInstance() {
        // Returns null until initInstance has run.
        return appVariables;
    }

    private AppVariables(Context applicationContext) {
        this.applicationContext = applicationContext;
        // Preferences are read first because other steps and classes rely on the fields set there;
        // ApplicationSchedule.dataBase must already be available for the later steps.
        initializeSharedPreferences(applicationContext);
        initializeAppInfo(applicationContext);
        // ManageEntities.getSavedEntities touches only the database and not this singleton, so it
        // can run here before appVariables is assigned.
        initializeSavedEntities();
        lessonColors = ApplicationSchedule.dataBase.getColors();
    }

    public void initializeSavedEntities() {
        savedEntities = ManageEntities.getSavedEntities();
        // Only the first entity, the one getSelectedEntity treats as selected, has its lessons
        // loaded; an empty list is skipped.
        if (savedEntities.size() > 0)
            savedEntities.get(0).setLessons(ApplicationSchedule.dataBase.getLessons(savedEntities.get(0)));
    }

    public void onTokenSucces(String token) {
        // Without a messaging token, an id made of ANDROID_ID in upper case, a pipe and
        // Build.SERIAL is used instead, for example ABC123|XYZ; this path needs activityMain.
        if (token == null || token.isEmpty()) {
            String deviceId = Settings.Secure.getString(activityMain.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            deviceId = deviceId.toUpperCase() + "|" + Build.SERIAL;
            ApplicationSchedule.firebaseToken = deviceId;
        } else
            ApplicationSchedule.firebaseToken = token;
    }

    public void startUploadMessaging(InterfaceNotification interfaceNotification) {
        // Nothing is sent unless an entity is selected and a token exists. The listener goes into
        // a static field of UpdateNotifications, so each call replaces it for every task.
        if (ManageEntities.getSelectedEntity() != null && ApplicationSchedule.firebaseToken != null) {
            // The task is kept in updateNotifications so that deleteEntity can cancel it.
            updateNotifications = new UpdateNotifications();
            UpdateNotifications.interfaceNotification = interfaceNotification;
            updateNotifications.execute(ManageEntities.getSelectedEntity().idEntity);
        }
    }

    private void initializeAppInfo(Context applicationContext) {
        try {
            // If the package cannot be found, all four fields keep their defaults, osVersion
            // included, since it is set only inside the try.
            PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            packageName = packageInfo.packageName;
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            osVersion = "Android " + android.os.Build.VERSION.RELEASE;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initializeSharedPreferences(Context applicationContext) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        firstWeekIsOdd = sharedPreferences.getBoolean(applicationContext.getString(R.string.key_pref_first_week_is_odd), false);
        isWidgetWasPurchased = sharedPreferences.getBoolean(applicationContext.getString(R.string.key_pref_widget_was_purchased), false);
        lastNotificationId = sharedPreferences.getInt(applicationContext.getString(R.string.key_pref_last_notification_id), 0);
        newReviewsCount = sharedPreferences.getInt(applicationContext.getString(R.string.key_pref_new_reviews_count), 0);
        lastCheckReviewDate = sharedPreferences.getString(applicationContext.getString(R.string.key_pref_last_check_reviews), null);
        // On first launch no review date is stored, so the current time is saved and read back.
        if (lastCheckReviewDate == null) {
            setLastCheckReviewDate();
            lastCheckReviewDate = sharedPreferences.getString(applicationContext.getString(R.string.key_pref_last_check_reviews), null);
        }
        System.out.println();
    }

    public void setLastCheckReviewDate() {
        // Updates the field and the preference together to the current time.
        Date date = new Date();
        String lastCheckReviewDateString = simpleDateFormatForLastCheckReview.format(date);
        lastCheckReviewDate = lastCheckReviewDateString;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(applicationContext.getString(R.string.key_pref_last_check_reviews), lastCheckReviewDateString);
        editor.apply();
    }

    public void setNewReviewsCount(int count) {
        newReviewsCount = count;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(applicationContext.getString(R.string.key_pref_new_reviews_count), newReviewsCount);
        editor.apply();
    }

    public void setStartForButtonHelp(Entity entity) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Keeps a ten-slot history of recent selections, newest first: the oldest slot is dropped
        // and 0 for a teacher or 1 for anyone else is put at the front, so 0,0,…,0 followed by a
        // student becomes 1,0,…,0.
        String[] starts = sharedPreferences.getString(applicationContext.getString(R.string.key_pref_starts), "0,0,0,0,0,0,0,0,0,0").split(",");
        List<String> startsList = new ArrayList<>(Arrays.asList(starts));
        startsList.remove(startsList.size() - 1);
        startsList.add(0, entity.isTeacher ? "0" : "1");
        String startText = TextUtils.join(",", startsList);
        editor.putString(applicationContext.getString(R.string.key_pref_starts), startText);
        editor.apply();
    }

    public boolean showButtonHelp() {
        String str = sharedPreferences.getString(applicationContext.getString(R.string.key_pref_starts), "0,0,0,0,0,0,0,0,0,0");
        String[] starts = str.split(",");
        int countStudents = 0, countTeachers = 0;
        // Any value other than 0 counts as a student.
        for (String value:starts)
            if (value.equals("0"))
                countTeachers++;
            else
                countStudents++;
        // True only when students are a strict majority; with ten slots that means at least six.
        return countStudents > countTeachers;
    }

    public void setFirstWeekIsOdd(boolean isOdd) {
        firstWeekIsOdd = isOdd;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(applicationContext.getString(R.string.key_pref_first_week_is_odd), isOdd);
        editor.apply();
    }

    public void setLastNotificationId() {
        // Takes the id of the first message in itemMessages; nothing is saved if the list is null
        // or empty, or if that id is null.
        if (itemMessages != null && itemMessages.size() != 0)
            if (itemMessages.get(0).idMessage != null) {
                lastNotificationId = itemMessages.get(0).idMessage;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(applicationContext.getString(R.string.key_pref_last_notification_id), lastNotificationId);
                editor.apply();
            }
    }

    public void initializeSelectedThemeId(Context applicationContext) {
        // An unknown name matches no branch and leaves selectedThemeId unchanged, which is 0 if
        // nothing set it before; a missing preference defaults to the blue theme.
        selectedThemeName = sharedPreferences.getString(applicationContext.getString(R.string.key_pref_theme), applicationContext.getString(R.string.theme_blue));
        if (selectedThemeName.equals(applicationContext.getString(R.string.theme_blue)))
            selectedThemeId = R.style.ThemeBlue;
        else if (selectedThemeName.equals(applicationContext.getString(R.string.theme_green)))
            selectedThemeId = R.style.ThemeGreen;
        else if (selectedThemeName.equals(applicationContext.getString(R.string.theme_red)))
            selectedThemeId = R.style.ThemeRed;
        else if (selectedThemeName.equals(applicationContext.getString(R.string.theme_black)))
            selectedThemeId = R.style.ThemeBlack;
        else if (selectedThemeName.equals(applicationContext.getString(R.string.theme_purple)))
            selectedThemeId = R.style.ThemePurple;
        else if (selectedThemeName.equals(applicationContext.getString(R.string.theme_gray)))
            selectedThemeId = R.style.ThemeGray;
    }
}
