/*
 * Holds what the screens share: onCreate loads three typefaces from assets and takes
 * TotalDataManager, and subclasses use both for their views and data. The app-wide receiver and
 * the connectivity receiver are each registered at most once, and onDestroy unregisters them and
 * closes any progress dialog. The fragment helpers keep mListFragments as a stack beside the
 * FragmentManager, so createArrayFragment must run before goToFragment. Subclasses override
 * processBroadcast, processNotificationData and onDestroyData as hooks, and call the launch, share
 * and launcher helpers directly.
 */
package com.solroto.applite.duas.contas.ritmos;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dbmulti.app.client.core.DBMultiAppCore;
import com.solroto.applite.duas.contas.ritmos.abtractclass.fragment.IDBFragmentConstants;
import com.solroto.applite.duas.contas.ritmos.dataMng.TotalDataManager;
import com.solroto.applite.duas.contas.ritmos.easytouch.QuickTouchService;
import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;
import com.solroto.applite.duas.contas.ritmos.utils.ApplicationUtils;
import com.solroto.applite.duas.contas.ritmos.utils.ShareActionUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of every screen: typefaces, the action bar, toasts and dialogs, the app-wide and network
 * broadcasts, the fragment stack of the home screen, and the calls shared by the screens.
 */
public class DBFragmentActivity extends AppCompatActivity implements IDBFragmentConstants {
    public static final String TAG = DBFragmentActivity.class.getSimpleName();

    /**
     * The left drawer's rows, read with the same index: ids 1 to 6 are the cases of
     * MainActivity.goToScreen.
     */
    public static final int[] RES_IDS = {1, 2, 3, 4, 5, 6};
    /**
     * Adding a drawer row means adding an entry at the same index here, in RES_IDS and in
     * RES_ICON_LEFT_MENUS, or a lookup by that index runs past the end of a shorter array.
     */
    public static final int[] RES_STRING_LEFT_MENUS = {R.string.title_home, R.string.title_facebook,
            R.string.title_share_app, R.string.title_rate_app, R.string.title_more_apps, R.string.title_about_us};
    public static final int[] RES_ICON_LEFT_MENUS = {R.string.icon_home, R.string.icon_facebook,
            R.string.icon_share, R.string.icon_rate, R.string.icon_more, R.string.icon_about};

    /**
     * These three typefaces are set in onCreate and are null before it, so subclasses may read
     * them only after calling super.onCreate.
     */
    public Typeface mTypefaceNormal;
    public Typeface mTypefaceLight;
    public Typeface mTypefaceBold;
    /**
     * Taken from TotalDataManager.getInstance in onCreate; the screens read and change the app's
     * stored lists through it.
     */
    public TotalDataManager mTotalMng;
    public String mScreenName;
    /**
     * Stack of the fragments shown by goToFragment, with the top at the end; it is null until
     * createArrayFragment runs, which goToFragment needs but backStack tolerates.
     */
    public ArrayList<Fragment> mListFragments;

    /**
     * Each receiver field is non-null exactly while its receiver is registered; the register
     * methods check it to avoid registering twice, and onDestroy checks it before unregistering.
     */
    private BroadcastReceiver mApplicationReceiver;
    private BroadcastReceiver mNetworkReceiver;
    /**
     * Non-null from showProgressDialog until dimissProgressDialog, and reused to change the text
     * of a dialog that is still showing.
     */
    private MaterialDialog mProgressDialog;
    /**
     * False by default; while it is true, onKeyDown needs two back presses less than 2000 ms apart
     * to close the screen.
     */
    private boolean isAllowPressMoreToExit;
    /**
     * Time of the back press that last showed the exit toast, taken from System.currentTimeMillis.
     */
    private long mLastBackTime;

    /**
     * Receives the connectivity state on each connectivity broadcast, on the main thread, because
     * the receiver is registered without a handler.
     */
    public interface INetworkListener {
        void onNetworkState(boolean isNetworkOn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createAsset runs after super.onCreate, and the three font files must exist in assets or
        // building the typeface fails.
        mTypefaceNormal = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        mTypefaceLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        mTypefaceBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        mTotalMng = TotalDataManager.getInstance();
    }

    @Override
    protected void onDestroy() {
        // Nulling each field after unregistering means a repeated call does not unregister a
        // receiver twice, which would throw IllegalArgumentException.
        if (mApplicationReceiver != null) {
            unregisterReceiver(mApplicationReceiver);
            mApplicationReceiver = null;
        }
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
        // Dismissing here keeps the dialog's window from outliving the activity.
        dimissProgressDialog();
        super.onDestroy();
    }

    public void setUpCustomizeActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            // Paints the bar with the primary color resource and turns on the title text that
            // setActionBarTitle fills in.
            mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            mActionBar.setDisplayShowTitleEnabled(true);
        }
    }

    public void setActionBarTitle(int resId) {
        setActionBarTitle(getString(resId));
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setUpEvalationActionBar() {
        if (getSupportActionBar() != null) {
            // Converts 4 dp to pixels: at a density of 2.0 this sets an elevation of 8 px.
            getSupportActionBar().setElevation(4 * getResources().getDisplayMetrics().density);
        }
    }

    public void removeEvalationActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }
    }

    public void setColorForActionBar(int color) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /**
     * No ad network is part of this app: ads are an outside service that is not rebuilt, so this
     * stand-in shows no ad.
     */
    public void setUpLayoutAdmob() {
    }

    /**
     * Width in pixels of the current display metrics, so the value changes with orientation.
     */
    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastWithLongTime(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * A dialog with two buttons; either callback may be null, and either button closes it.
     */
    public void showFullDialog(int title, String content, int positive, int negative, Runnable onPositive, Runnable onNegative) {
        // Title and button labels are string resource ids, and only the content is free text; the
        // positive button uses the accent color and the negative one the secondary text color.
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText(positive)
                .negativeText(negative)
                .typeface(mTypefaceBold, mTypefaceNormal)
                .positiveColor(getResources().getColor(R.color.colorAccent))
                .negativeColor(getResources().getColor(R.color.black_secondary_text))
                .onPositive((dialog, which) -> {
                    if (onPositive != null) onPositive.run();
                })
                .onNegative((dialog, which) -> {
                    if (onNegative != null) onNegative.run();
                })
                .show();
    }

    public void showProgressDialog() {
        showProgressDialog(null);
    }

    /**
     * Shows the progress dialog, or only changes its text while it shows.
     */
    public void showProgressDialog(String msg) {
        // A non-null field whose dialog no longer shows falls through and is replaced by a new
        // dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setContent(msg);
            return;
        }
        // Indeterminate and not cancelable, so the user cannot close it; only dimissProgressDialog
        // or onDestroy does.
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(msg)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    public void dimissProgressDialog() {
        // Does nothing when no dialog exists, which lets onDestroy call it unconditionally.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Sends an app-wide event: every screen that registered the application receiver gets the
     * action in processBroadcast.
     */
    public void sendApplicationBroadcast(String action) {
        // The action is the package name plus a fixed suffix and must equal the filter built in
        // registerApplicationBroadcastReceiver; the event name travels in KEY_ACTION.
        Intent mIntent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_APPLICATION");
        mIntent.putExtra("KEY_ACTION", action);
        sendBroadcast(mIntent);
    }

    /**
     * An app-wide event with KEY_PACKAGE_NAME is a clone's notification, handed to
     * processNotificationData; the others go to processBroadcast.
     */
    public void registerApplicationBroadcastReceiver() {
        // A second call keeps the existing receiver instead of registering another one.
        if (mApplicationReceiver != null) {
            return;
        }
        mApplicationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String packageName = intent.getStringExtra("KEY_PACKAGE_NAME");
                // A non-null KEY_PACKAGE_NAME takes precedence over KEY_ACTION, and an event
                // carrying neither reaches processBroadcast as an empty string, never as null.
                if (packageName != null) {
                    processNotificationData(packageName);
                } else {
                    String action = intent.getStringExtra("KEY_ACTION");
                    processBroadcast(action != null ? action : "");
                }
            }
        };
        registerReceiver(mApplicationReceiver, new IntentFilter(getPackageName() + ".action.ACTION_BROADCAST_APPLICATION"));
    }

    public void registerNetworkBroadcastReceiver(INetworkListener mListener) {
        // The first listener is the one kept; later calls with another listener are ignored until
        // onDestroy clears the field.
        if (mNetworkReceiver != null) {
            return;
        }
        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The state is read again through ApplicationUtils.isOnline instead of being taken
                // from the intent's extras.
                mListener.onNetworkState(ApplicationUtils.isOnline(context));
            }
        };
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The default does nothing; screens that register the application receiver override this hook
     * and processNotificationData.
     */
    public void processBroadcast(String action) {
    }

    public void processNotificationData(String packageName) {
    }

    public void createArrayFragment() {
        // Starts an empty stack; calling it again stops tracking fragments already shown, though
        // they stay in the FragmentManager.
        mListFragments = new ArrayList<>();
    }

    /**
     * Shows the fragment over the one with hideFragmentId (or over the last one added) in the
     * container; backStack reveals what it hid.
     */
    public void goToFragment(String tag, int containerId, String className, int hideFragmentId, Bundle mBundle) {
        FragmentManager mManager = getSupportFragmentManager();
        // The tag and hideFragmentId go into the new fragment's arguments so that backStack can
        // find what to reveal when this fragment is the last on the stack; mBundle must not be
        // null.
        mBundle.putString(KEY_NAME_FRAGMENT, tag);
        mBundle.putInt(KEY_ID_FRAGMENT, hideFragmentId);
        Fragment mFragment = Fragment.instantiate(this, className, mBundle);
        FragmentTransaction mTransaction = mManager.beginTransaction();
        // With an empty stack the fragment to hide is the one found by hideFragmentId; otherwise
        // it is the top of the stack and hideFragmentId is only stored. For example, the first
        // call hides the container's fragment, and the second hides the fragment that the first
        // call pushed.
        Fragment mHide = mListFragments.isEmpty() ? mManager.findFragmentById(hideFragmentId)
                : mListFragments.get(mListFragments.size() - 1);
        if (mHide != null) {
            mTransaction.hide(mHide);
        }
        // commit runs later, but the fragment is pushed at once, so the list can be ahead of the
        // FragmentManager until the transaction executes.
        mTransaction.add(containerId, mFragment, tag).commit();
        mListFragments.add(mFragment);
    }

    /**
     * Removes the last fragment that goToFragment showed and shows what it hid; false when there
     * is none. The callback, if any, runs after that.
     */
    public boolean backStack(Runnable mOnDone) {
        // A null list, meaning createArrayFragment was never called, counts as empty.
        if (mListFragments == null || mListFragments.isEmpty()) {
            return false;
        }
        FragmentManager mManager = getSupportFragmentManager();
        Fragment mTop = mListFragments.remove(mListFragments.size() - 1);
        // If the popped fragment was the last one, the fragment to show is found by the id saved
        // in its arguments; otherwise the new top is shown. For example, after pushing A then B,
        // the first call removes B and shows A, and the second removes A and shows the fragment A
        // had hidden.
        Fragment mShow = mListFragments.isEmpty()
                ? mManager.findFragmentById(mTop.getArguments().getInt(KEY_ID_FRAGMENT))
                : mListFragments.get(mListFragments.size() - 1);
        FragmentTransaction mTransaction = mManager.beginTransaction().remove(mTop);
        if (mShow != null) {
            mTransaction.show(mShow);
        }
        mTransaction.commit();
        // The callback runs right after the commit is scheduled, before the transaction has
        // executed.
        if (mOnDone != null) {
            mOnDone.run();
        }
        return true;
    }

    public void setIsAllowPressMoreToExit(boolean isAllow) {
        isAllowPressMoreToExit = isAllow;
    }

    /**
     * Called when the screen is left for good (back twice, or a lock screen closed).
     */
    public void onDestroyData() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the flag is on; other keys, and back with the flag off, go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isAllowPressMoreToExit) {
            long now = System.currentTimeMillis();
            // For example, presses at 10000 ms and 11500 ms are 1500 ms apart, so the second
            // closes the screen; presses at 10000 and 12500 ms are 2500 ms apart, so the second
            // only restarts the window and shows the toast again.
            if (now - mLastBackTime < 2000) {
                // onDestroyData runs before finish, while the activity is still alive.
                onDestroyData();
                finish();
            } else {
                mLastBackTime = now;
                showToast(R.string.info_press_back_exit);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks QuickTouchService to do the action; false (and nothing sent) when quick touch is off or
     * the overlay window is not allowed.
     */
    public boolean checkStartQuickTouch(String actionInfo) {
        if (!SettingManager.getEnableQuickTouch(this)) {
            return false;
        }
        // The overlay permission exists only from Android M, so on older versions only the setting
        // is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            return false;
        }
        Intent mIntent = new Intent(this, QuickTouchService.class);
        // The service receives the package name followed by actionInfo as its action, so it must
        // compare against the same prefixed string.
        mIntent.setAction(getPackageName() + actionInfo);
        startService(mIntent);
        return true;
    }

    public void stopQuickTouch() {
        stopService(new Intent(this, QuickTouchService.class));
    }

    /**
     * True enables the app's own launcher entry and hides the calculator one; false the reverse.
     */
    public void showHideIconInLauncher(boolean isShowApp) {
        // The two components are switched in opposite ways, so after the call one entry is enabled
        // and the other disabled; DONT_KILL_APP keeps the running process alive through the
        // change.
        setLauncherEnabled(".LauncherApp", isShowApp);
        setLauncherEnabled(".LauncherCalculator", !isShowApp);
    }

    private void setLauncherEnabled(String alias, boolean isEnabled) {
        // The component name is the package name plus the alias suffix, so the manifest must
        // declare components with exactly these names.
        getPackageManager().setComponentEnabledSetting(new ComponentName(this, getPackageName() + alias),
                isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void goToSecurity(int type) {
        Intent mIntent = new Intent(this, SettingSecurityActivity.class);
        mIntent.putExtra("Types", type);
        startActivity(mIntent);
        // finish closes this screen, so pressing back on the security screen does not return here.
        finish();
    }

    /**
     * Opens the clone through LoadingActivity; nothing starts when the engine does not hold it.
     * The screens that call this are already past the lock (UnlockActivity itself calls it after
     * the right pattern), so unlike the floating panel it does not ask for the pattern.
     */
    public void openApp(String packageName) {
        // The user id 0 used to get the launch intent is also put in KEY_USER, and LoadingActivity
        // passes it to launchApp.
        Intent mLaunch = DBMultiAppCore.getInstance().getLaunchIntent(packageName, 0);
        if (mLaunch != null) {
            Intent mIntent = new Intent(this, LoadingActivity.class);
            mIntent.putExtra("KEY_PACKAGE_NAME", packageName);
            mIntent.putExtra("KEY_USER", 0);
            mIntent.putExtra("intent", mLaunch);
            startActivity(mIntent);
        }
    }

    public void shareFile(String path) {
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("image/*");
        // The file is sent as an image stream with a file URI built from the path, and the chooser
        // is shown without a title.
        mIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startActivity(Intent.createChooser(mIntent, null));
    }

    public void goToUrl(String title, String url) {
        // Any exception from starting the chooser is caught and printed, so a bad URL leaves the
        // screen as it was.
        try {
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), title));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goToShareApp() {
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        // The share text is the info_share_app string with the store address filled into its
        // placeholder.
        mIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.info_share_app, getStoreUrl()));
        startActivity(Intent.createChooser(mIntent, getString(R.string.title_share_app)));
    }

    public void showAppRate() {
        // Only the positive button acts, opening the store page through ShareActionUtils; the
        // cancel button gets a null callback and just closes the dialog.
        showFullDialog(R.string.title_rate_app, getString(R.string.info_rate_app), R.string.title_rate_app,
                R.string.title_cancel, () -> ShareActionUtils.goToUrl(this, getStoreUrl()), null);
    }

    private String getStoreUrl() {
        // The store address is built from the running package name, so it follows the installed
        // application id.
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }
}
