/*
 * Runs the home screen: it builds the action bar, fills a left navigation drawer from constant
 * arrays, and hosts FragmentHome plus fragments pushed over it, such as the about-us page.
 * lockMenuAndShowBackButton switches the drawer lock mode and the home icon together, and
 * onOptionsItemSelected, onKeyDown and onCheckBack read that state to choose between opening the
 * drawer and popping a fragment. Network, broadcast and notification events arrive through
 * inherited callbacks and are passed on to the home fragment. A protection-options dialog and
 * plain navigation methods start the password, album, notification, quick touch and app grid
 * screens.
 */
package com.solroto.applite.duas.contas.ritmos;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solroto.applite.duas.contas.ritmos.abtractclass.fragment.IDBFragmentConstants;
import com.solroto.applite.duas.contas.ritmos.fragment.FragmentAboutUs;
import com.solroto.applite.duas.contas.ritmos.fragment.FragmentHome;
import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;
import com.solroto.applite.duas.contas.ritmos.utils.ApplicationUtils;
import com.solroto.applite.duas.contas.ritmos.utils.DBLog;
import com.solroto.applite.duas.contas.ritmos.utils.ShareActionUtils;
import com.solroto.applite.duas.contas.ritmos.view.MaterialDesignIconView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MainActivity extends DBFragmentActivity implements
        DBFragmentActivity.INetworkListener, IDBFragmentConstants {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Public so that other classes can reuse these rectangle image options; it is only set in
     * onCreate, so reading it earlier gives null.
     */
    public DisplayImageOptions mRectImgOptions;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private FragmentHome mFragmentHome;

    private Drawable mBackDrawable, mMenuDrawable;


    private ActionBarHelper mActionBar;

    private RelativeLayout mDrawerleftLayout;

    private LinearLayout mLayoutLeftMenu;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why showHideMenuOptions checks it before
     * use.
     */
    private Menu mMenu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        // Must run before setUpDrawer, because ActionBarHelper reads getSupportActionBar in its
        // constructor.
        setUpActionBar();

        mTotalMng.initImageLoader(MainActivity.this);

        mRectImgOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.ic_rect_img_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();

        mTotalMng.setInHomeTab(true);


        mScreenName = "MainScreen";

        // Looked up before any network receiver is registered, since onNetworkState forwards each
        // state change to this fragment.
        mFragmentHome = (FragmentHome) getSupportFragmentManager().findFragmentById(R.id.fragment_home);

        createArrayFragment();

        registerApplicationBroadcastReceiver();

        setIsAllowPressMoreToExit(true);

        setUpDrawer();

        // The network receiver is registered only when the device starts offline; an online start
        // never receives onNetworkState from here.
        if (!ApplicationUtils.isOnline(this)) {
            registerNetworkBroadcastReceiver(this);
        }

        //Showapp rate
        int numberOpen = SettingManager.getNumberOpenApp(this);
        // The rate prompt starts from the second counted open: a count of 1 shows nothing, while 2
        // or more shows it.
        if (numberOpen >= 2) {
            showAppRate();
        }
        // Called after setUpDrawer because it uses mDrawerLayout and mMenuDrawable, which would
        // still be null before it.
        lockMenuAndShowBackButton(false);

        checkStartQuickTouch(".action.ACTION_FLOAT_SERVICE");


    }


    private void setUpDrawer() {
        mBackDrawable = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        mMenuDrawable = getResources().getDrawable(R.drawable.ic_menu_home_24dp);

        TextView mTvAppName = (TextView) findViewById(R.id.tv_app_name);
        mTvAppName.setTypeface(mTypefaceBold);

        mLayoutLeftMenu = (LinearLayout) findViewById(R.id.layout_menu_left);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.colorPrimary));

        mDrawerleftLayout = (RelativeLayout) findViewById(R.id.left_layout);
        mDrawerLayout.setDrawerListener(new DemoDrawerListener());
        mDrawerLayout.setDrawerTitle(GravityCompat.START, getString(R.string.app_name));

        mActionBar = new ActionBarHelper();
        mActionBar.init();

        // DemoDrawerListener, set above, hands each drawer event on to the toggle.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close);
        // With the built-in indicator off, the home icon comes only from setHomeAsUpIndicator in
        // lockMenuAndShowBackButton.
        mDrawerToggle.setDrawerIndicatorEnabled(false);

        // The loop indexes all three arrays by the length of RES_IDS, so the string and icon
        // arrays must be at least as long or an index exception is thrown.
        int size = RES_IDS.length;
        for (int i = 0; i < size; i++) {
            addItemLeftMenu(RES_IDS[i], RES_STRING_LEFT_MENUS[i], RES_ICON_LEFT_MENUS[i]);
        }


    }

    /**
     * Inflates one drawer row, sets its icon from HTML text and its label, appends it to the left
     * menu, and routes taps to goToScreen with the given id.
     */
    public void addItemLeftMenu(final int id, int resStr, int resIcon) {
        View mView = LayoutInflater.from(this).inflate(R.layout.item_drawer, null);

        MaterialDesignIconView mIcon = (MaterialDesignIconView) mView.findViewById(R.id.icon_options);
        mIcon.setText(Html.fromHtml(getString(resIcon)));

        TextView mTvTextView = (TextView) mView.findViewById(R.id.tv_name);
        mTvTextView.setTypeface(mTypefaceBold);
        mTvTextView.setText(resStr);

        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        mLayoutLeftMenu.addView(mView, mLayoutParams);

        mView.setOnClickListener((View v) -> goToScreen(id));
    }


    /**
     * Closes the drawer first so the drawer is not left open after navigating; an id outside 1 to
     * 6 only closes the drawer.
     */
    private void goToScreen(int id) {
        if (mDrawerLayout.isDrawerOpen(mDrawerleftLayout)) {
            mDrawerLayout.closeDrawer(mDrawerleftLayout);
        }
        switch (id) {
            case 1: // back
                onCheckBack();
                break;
            case 2: // facebook page
                goToFacebook();
                break;
            case 3: // share app
                goToShareApp();
                break;
            case 4: // store page of this app
                // The package name fills the %1$s slot, so a package "com.a.b" yields a store link
                // ending in "id=com.a.b".
                String urlApp = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
                ShareActionUtils.goToUrl(MainActivity.this, urlApp);
                break;
            case 5: // developer page
                ShareActionUtils.goToUrl(MainActivity.this, "https://play.google.com/store/apps/developer?id=Example+Developer");
                break;
            case 6: // about us
                goToAboutUs();
                break;
        }

    }


    private void setUpActionBar() {
        setUpCustomizeActionBar();
        setActionBarTitle(R.string.app_name);
        setUpEvalationActionBar();
    }

    /**
     * Hides the password action and locks the drawer with a back arrow; onCheckBack undoes both
     * once the fragment list is empty again.
     */
    public void goToAboutUs() {
        hideAllMenuOptions();
        setActionBarTitle(R.string.title_about_us);
        Bundle mBundler = new Bundle();
        goToFragment("TAG_FRAGMENT_SEARCH", R.id.container, FragmentAboutUs.class.getName(), R.id.fragment_home, mBundler);
        lockMenuAndShowBackButton(true);
    }


    public void showDialogPassword() {
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_password, null);


        TextView mTvTitle = (TextView) mView.findViewById(R.id.tv_info);
        mTvTitle.setTypeface(mTypefaceNormal);

        TextView mTvCalculator = (TextView) mView.findViewById(R.id.tv_calculator);
        mTvCalculator.setTypeface(mTypefaceNormal);

        TextView mTvPattern = (TextView) mView.findViewById(R.id.tv_pattern);
        mTvPattern.setTypeface(mTypefaceNormal);


        View mIconCheck1 = mView.findViewById(R.id.icon_check1);
        View mIconCheck2 = mView.findViewById(R.id.icon_check2);
        // Type 1 shows the first check mark and type 2 the second; any other value, such as 0,
        // shows neither.
        int type = SettingManager.getPassType(MainActivity.this);
        DBLog.d(TAG, "============>typePass=" + type);
        mIconCheck1.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        mIconCheck2.setVisibility(type == 2 ? View.VISIBLE : View.GONE);

        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(this);
        mBuilder.title(R.string.title_set_protection_option);
        mBuilder.backgroundColor(getResources().getColor(R.color.colorBackground));
        mBuilder.titleColor(getResources().getColor(R.color.black));
        mBuilder.contentColor(getResources().getColor(R.color.white_text));
        mBuilder.customView(mView, false);
        mBuilder.autoDismiss(true);
        mBuilder.typeface(mTypefaceBold, mTypefaceLight);

        // The dialog is built before the button listeners are attached so that each lambda can
        // capture it and dismiss it after starting the chosen screen.
        MaterialDialog mDialog = mBuilder.build();

        LinearLayout mBtnPattern = (LinearLayout) mView.findViewById(R.id.btn_pattern);
        mBtnPattern.setOnClickListener((View v) -> {
            goToChangePattern();
            mDialog.dismiss();
        });

        LinearLayout mBtnCalculator = (LinearLayout) mView.findViewById(R.id.btn_calculator);
        mBtnCalculator.setOnClickListener((View v) -> {
            goToChangeCal();
            mDialog.dismiss();
        });


        mDialog.show();


    }

    public void goToChangePattern() {
        Intent mIntent = new Intent(this, SettingPasswordPatternActivity.class);
        startActivity(mIntent);
    }

    public void goToChangeCal() {
        Intent mIntent = new Intent(this, SettingPasswordCalActivity.class);
        startActivity(mIntent);
    }

    public void goToPrivatePhoto() {
        Intent mIntent = new Intent(this, PrivateAlbumActivity.class);
        startActivity(mIntent);
    }

    public void goToNotification() {
        Intent mIntent = new Intent(this, SettingNotificationActivity.class);
        startActivity(mIntent);
    }

    public void goQuickTouch() {
        Intent mIntent = new Intent(this, QuickTouchActivity.class);
        startActivity(mIntent);
    }

    public void goToFacebook() {
        // If no installed app handles the custom scheme, startActivity throws, and the exception
        // is only printed, so the tap does nothing visible.
        try {
            Uri uri = Uri.parse("fb://facewebmodal/f?href=https://social.example/sample-app-page/");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void goToAddApp() {
        Intent mIntent = new Intent(this, GridAppActivity.class);
        startActivity(mIntent);
    }

    @Override
    public void onDestroyData() {
        super.onDestroyData();
        // Mirrors the setInHomeTab(true) call in onCreate.
        mTotalMng.setInHomeTab(false);
        if (!SettingManager.getEnableQuickTouch(this)) {
            mTotalMng.onDestroy();
        }
        // Any protection type other than 0 stops quick touch and shuts the manager down, whatever
        // the quick touch setting is.
        if (SettingManager.getPassType(this) != 0) {
            stopQuickTouch();
            mTotalMng.onDestroy();
        }

    }


    @Override
    public void onNetworkState(boolean isNetworkOn) {
        // Ads are set up only when the network comes on, while the home fragment is told about
        // both states.
        if (isNetworkOn) {
            setUpLayoutAdmob();
        }
        if (mFragmentHome != null) {
            mFragmentHome.onNetworkState(isNetworkOn);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drawer, then tries to pop a fragment, and only when neither
        // applies falls through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerLayout.isDrawerOpen(mDrawerleftLayout)) {
                mDrawerLayout.closeDrawer(mDrawerleftLayout);
                return true;
            }
            boolean checkedBack = onCheckBack();
            if (checkedBack)
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Returns true only when backStack popped something; it then shows the password action again
     * and lets checkTitle restore the home state.
     */
    public boolean onCheckBack() {
        boolean isBack = backStack(null);
        if (isBack) {
            showHideMenuOptions(true, R.id.action_password);
            checkTitle();
            return true;
        }
        return false;
    }

    private void checkTitle() {
        // Home state is restored only when the fragment list exists and is empty, so with one
        // fragment left after a pop the back arrow and title stay.
        if (mListFragments != null && mListFragments.size() == 0) {
            showAllMenuOptions();
            lockMenuAndShowBackButton(false);
            setActionBarTitle(R.string.app_name);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The lock mode records which icon is showing: locked closed means the back arrow, so
            // the tap acts as back, while unlocked means the menu icon, so it opens the drawer.
            // Other lock modes fall through to the default handling.
            int lockMode = mDrawerLayout.getDrawerLockMode(mDrawerleftLayout);
            if (lockMode == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                return onCheckBack();
            } else if (lockMode == DrawerLayout.LOCK_MODE_UNLOCKED) {
                if (!mDrawerLayout.isDrawerOpen(mDrawerleftLayout)) {
                    mDrawerLayout.openDrawer(mDrawerleftLayout);
                }
                return true;
            }

        } else if (id == R.id.action_password) {
            showDialogPassword();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Keeps the drawer lock and the home icon in step, because onOptionsItemSelected decides what
     * the home button does from the lock mode alone.
     */
    public void lockMenuAndShowBackButton(boolean isLock) {
        if (isLock) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getSupportActionBar().setHomeAsUpIndicator(mBackDrawable);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setHomeAsUpIndicator(mMenuDrawable);
        }
    }


    /**
     * Does nothing before the menu is created or when the id is not in it.
     */
    public void showHideMenuOptions(boolean isVisible, int id) {
        if (mMenu != null) {
            MenuItem mItem = mMenu.findItem(id);
            if (mItem != null)
                mItem.setVisible(isVisible);
        }
    }

    public void showAllMenuOptions() {
        showHideMenuOptions(true, R.id.action_password);
    }

    public void hideAllMenuOptions() {
        showHideMenuOptions(false, R.id.action_password);
    }


    @Override
    public void processBroadcast(String action) {
        super.processBroadcast(action);
        // Matched ignoring case; it refreshes the home fragment's data only for the update-list
        // action.
        if (action.equalsIgnoreCase(".action.ACTION_UPDATE_LIST")) {
            if (mFragmentHome != null) {
                mFragmentHome.notifyData();
            }
        }
    }

    @Override
    public void processNotificationData(String packageName) {
        super.processNotificationData(packageName);

        if (mFragmentHome != null) {
            // Lets the home fragment refresh the entry for the package that the notification
            // concerns.
            mFragmentHome.notifyDataWithPkg(packageName);
        }
    }

    /**
     * Passes every drawer event on to the toggle, and on open or close also swaps the action bar
     * title through ActionBarHelper.
     */
    private class DemoDrawerListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerOpened(View drawerView) {
            mDrawerToggle.onDrawerOpened(drawerView);
            mActionBar.onDrawerOpened();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            mDrawerToggle.onDrawerClosed(drawerView);
            mActionBar.onDrawerClosed();
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            mDrawerToggle.onDrawerStateChanged(newState);
        }
    }

    private class ActionBarHelper {
        private final ActionBar mActionBar;
        private CharSequence mDrawerTitle;
        private CharSequence mTitle;

        public ActionBarHelper() {
            mActionBar = getSupportActionBar();
        }

        public void init() {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(false);
            // Both titles start as the activity title, so opening and closing the drawer show the
            // same text unless one of them is changed.
            mTitle = mDrawerTitle = getTitle();
        }

        /**
         * Restores the action bar title when the drawer is closed.
         */
        public void onDrawerClosed() {
            mActionBar.setTitle(mTitle);
        }

        /**
         * Sets the drawer title on the action bar when the drawer is open.
         */
        public void onDrawerOpened() {
            mActionBar.setTitle(mDrawerTitle);
        }
    }
}
