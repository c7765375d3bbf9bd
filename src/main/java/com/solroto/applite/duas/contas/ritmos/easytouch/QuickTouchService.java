/*
 * Runs a started service that lays a draggable icon over other apps through FloatingViewManager
 * and, when the icon is tapped, a full-screen dimmed HomeFloatView added directly to the
 * WindowManager. Commands arrive as intent actions built from the package name plus one of the
 * suffix constants, and onStartCommand routes each one to create, show, hide, refresh, open or
 * stop. The icon and the panel take turns on screen: opening the panel hides the icon, and the
 * panel's onHide callback shows it again. The show, hide, refresh and popup actions do nothing
 * until startCreateFloatView has built the icon, which also moves the service to the foreground
 * with a notification.
 */
package com.solroto.applite.duas.contas.ritmos.easytouch;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.solroto.applite.duas.contas.ritmos.R;
import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;
import com.solroto.applite.duas.contas.ritmos.utils.DBLog;
import com.solroto.applite.duas.contas.ritmos.utils.StringUtils;

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

public class QuickTouchService extends Service implements FloatingViewListener {
    /**
     * Used both as the foreground notification id and as the request code of the stop
     * PendingIntent.
     */
    private static final int NOTIFICATION_ID = 100;
    /**
     * Action suffixes: senders and onStartCommand both prefix them with getPackageName(), and the
     * comparison ignores case.
     */
    public static final String ACTION_FLOAT_SERVICE = ".action.ACTION_FLOAT_SERVICE";
    public static final String ACTION_UPDATE_LIST_ICON = ".action.ACTION_UPDATE_LIST_ICON";
    public static final String ACTION_HIDE_FLOAT_ICON = ".action.ACTION_HIDE_FLOAT_ICON";
    public static final String ACTION_SHOW_FLOAT_ICON = ".action.ACTION_SHOW_FLOAT_ICON";
    public static final String TAG = QuickTouchService.class.getSimpleName();
    public static final String ACTION_STOP = ".action.ACTION_STOP";
    public static final String ACTION_SHOW_POPUP = ".action.ACTION_SHOW_POPUP";
    private WindowManager mWindowManager;
    /**
     * Layout for the detail panel, built once in onCreate and reused for every open: it fills the
     * screen, floats above other apps and dims whatever lies behind it.
     */
    private WindowManager.LayoutParams mLayoutParamsFullScreen;
    private ImageView mFloatIconView;
    private FloatingViewManager mFloatingViewManager;
    private HomeFloatView mDetailView;
    private RemoteViews notificationView;
    private Notification mNotification;

    public QuickTouchService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // TYPE_PHONE is an overlay window type, so the panel can cover other apps, and adding it
        // needs the overlay permission.
        mLayoutParamsFullScreen = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        mLayoutParamsFullScreen.dimAmount = 0.4f;
        // Replaces the flags given to the constructor; FLAG_NOT_TOUCH_MODAL lets touches outside
        // the panel reach the windows below, and FLAG_DIM_BEHIND is what makes dimAmount take
        // effect.
        mLayoutParamsFullScreen.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Anchors x and y to the top-left corner, which showDetailFloat sets to 0,0 before the
        // first add.
        mLayoutParamsFullScreen.gravity = Gravity.TOP | Gravity.LEFT;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system can receive a null intent, which falls through
        // to START_STICKY.
        if (intent!=null){
            String action = intent.getAction();
            if (!StringUtils.isEmptyString(action)){
                // Creation picks its own restart mode: START_REDELIVER_INTENT on success,
                // START_NOT_STICKY on failure, and START_STICKY if the icon already exists.
                if (action.equalsIgnoreCase(getPackageName()+ACTION_FLOAT_SERVICE)){
                    return startCreateFloatView();
                }
                if (action.equalsIgnoreCase(getPackageName()+ACTION_UPDATE_LIST_ICON)){
                    DBLog.d(TAG, "======>ACTION_UPDATE_LIST_ICON mDetailView="+mDetailView);
                    if (mDetailView!=null){
                        mDetailView.updateListApp();
                    }
                }else if (action.equalsIgnoreCase(getPackageName()+ACTION_HIDE_FLOAT_ICON)){
                    DBLog.d(TAG, "======>ACTION_HIDE_FLOAT_ICON");
                   hideFloatIconView();
                }else if (action.equalsIgnoreCase(getPackageName()+ACTION_SHOW_FLOAT_ICON)){
                    DBLog.d(TAG, "======>ACTION_SHOW_FLOAT_ICON");
                    showFloatIconView();
                }else if (action.equalsIgnoreCase(getPackageName()+ACTION_STOP)){
                    DBLog.d(TAG, "======>ACTION_STOP");
                    // The setting is cleared before destroyFloatViews() so that onDestroy sees it off and
                    // does not restart the service.
                    SettingManager.setEnableQuickTouch(this, false);
                    destroyFloatViews();
                }else if (action.equalsIgnoreCase(getPackageName()+ACTION_SHOW_POPUP)){
                    showDetailFloat();
                }
            }
        }
        // Every other action, including an unknown one, keeps the service sticky.
        return START_STICKY;
    }

    /**
     * The non-null manager is the guard that stops a repeated start action from adding a second
     * icon.
     */
    private int startCreateFloatView(){
        try{
            if (mFloatingViewManager!=null){
                return START_STICKY;
            }
            // Screen height is read only to place the icon halfway down; on a 1920-pixel-tall
            // display floatingViewY becomes 960.
            DisplayMetrics metrics = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(metrics);
            mFloatIconView = (ImageView) LayoutInflater.from(this).inflate(R.layout.widget_easy_touch, null, false);
            mFloatIconView.setOnClickListener(view -> {
                showDetailFloat();
            });

            mFloatingViewManager = new FloatingViewManager(this, this);
            mFloatingViewManager.setTrashViewEnabled(false);
            FloatingViewManager.Options options = new FloatingViewManager.Options();
            options.floatingViewY = metrics.heightPixels / 2;
            // Width and height come from the same dimension resource, so the icon is square.
            options.floatingViewWidth = getResources().getDimensionPixelOffset(R.dimen.size_img_medium);
            options.floatingViewHeight = getResources().getDimensionPixelOffset(R.dimen.size_img_medium);
            mFloatingViewManager.addViewToWindow(mFloatIconView, options);
            setUpAsForeground();
            return START_REDELIVER_INTENT;
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "We can not turn on QuickTouch on your device", Toast.LENGTH_LONG).show();
            SettingManager.setEnableQuickTouch(this, false);
            destroyFloatViews();
        }
        return START_NOT_STICKY;
    }

    private void showFloatIconView(){
        if (mFloatIconView!=null){
            mFloatIconView.setVisibility(View.VISIBLE);
        }
    }

    private void hideFloatIconView(){
        if (mFloatIconView!=null){
            mFloatIconView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the panel only while the icon exists and is visible; because the icon is hidden first,
     * a second tap or popup action does nothing until onHide shows the icon again.
     */
    private void showDetailFloat(){
        if (mFloatingViewManager!=null&&mFloatIconView!=null&&mFloatIconView.getVisibility()==View.VISIBLE) {
            hideFloatIconView();
            // The panel is created and added to the window only once, then kept; later opens just
            // call show() on it.
            if (mDetailView==null){
                mDetailView = new HomeFloatView(getApplicationContext());
                mLayoutParamsFullScreen.x=0;
                mLayoutParamsFullScreen.y=0;
                mDetailView.setOnHomeFloatListener(new HomeFloatView.OnHomeFloatListener() {
                    // Brings the icon back when the panel closes, which lets showDetailFloat run
                    // again.
                    @Override
                    public void onHide() {
                        showFloatIconView();
                    }

                    @Override
                    public void onShow() {
                    }
                });
                mWindowManager.addView(mDetailView, mLayoutParamsFullScreen);
            }
            mDetailView.show();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onFinishFloatingView() {
        stopSelf();
    }

    @Override
    public void onTouchFinished(boolean isFinishing, int x, int y) {

    }

    @Override
    public void onDestroy() {
        // While the setting is on and the pass type is 0, a destroyed service removes its windows
        // and starts itself again, so the new instance adds the only icon.
        if (SettingManager.getEnableQuickTouch(this)&&SettingManager.getPassType(this)== 0){
            destroyFloatViews();
            restartService();
        }else{
            destroyFloatViews();
        }
        super.onDestroy();
    }

    /**
     * Failures to restart are printed and ignored, so onDestroy still completes.
     */
    private void restartService(){
        try {
            Intent mIntent =new Intent(this, QuickTouchService.class);
            mIntent.setAction(getPackageName()+ACTION_FLOAT_SERVICE);
            startService(mIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shared teardown: leaves the foreground and drops the notification, removes the icon and then
     * the panel, and finally stops the service. Each removal has its own try, so a failure on one
     * window does not stop the other from being removed. Fields are nulled only after a successful
     * removal, so a later startCreateFloatView builds everything afresh.
     */
    private void destroyFloatViews(){
        stopForeground(true);
        try{
            if (mFloatingViewManager!=null){
                mFloatingViewManager.removeAllViewToWindow();
                mFloatingViewManager= null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if (mDetailView!=null){
                mWindowManager.removeViewImmediate(mDetailView);
                // The panel's own cleanup hook runs only after its window is gone.
                mDetailView.onDestroy();
                mDetailView = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        stopSelf();
    }

    /**
     * Builds the foreground notification from a custom layout. Tapping the body broadcasts the
     * show-popup action, and the stop button broadcasts the stop action, both to
     * QuickTouchReceiver. FLAG_NO_CLEAR keeps the notification from being cleared. Any exception
     * is printed and swallowed, so the icon stays up even if the foreground call fails.
     */
    private void setUpAsForeground() {
        try{
            Intent intentShowFull = new Intent(this, QuickTouchReceiver.class);
            intentShowFull.setAction(getPackageName()+ACTION_SHOW_POPUP);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code,
            // so only the latest one fires.
            PendingIntent contentPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 100, intentShowFull, PendingIntent.FLAG_CANCEL_CURRENT);
            mNotification = new Notification(R.drawable.ic_quick_touch_24dp, getString(R.string.info_quick_touch_activated), System.currentTimeMillis());
            notificationView = new RemoteViews(getPackageName(), R.layout.item_small_notification_music);
            Intent stopIntent = new Intent(this, QuickTouchReceiver.class);
            stopIntent.setAction(getPackageName()+ACTION_STOP);
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, NOTIFICATION_ID, stopIntent, 0);
            notificationView.setOnClickPendingIntent(R.id.btn_stop, stopPendingIntent);
            mNotification.contentView = notificationView;
            mNotification.contentIntent = contentPendingIntent;
            mNotification.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(NOTIFICATION_ID, mNotification);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
