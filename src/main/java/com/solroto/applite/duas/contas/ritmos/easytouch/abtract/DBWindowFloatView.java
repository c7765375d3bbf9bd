/*
 * Base for window-hosted panels: a RelativeLayout that keeps its Context, sends a Back press to an
 * overridable onBackPress hook, and provides toast and main-thread helpers. Every constructor
 * stores the context and then calls the abstract onCreated, so subclasses set themselves up there.
 * Subclass field initializers have not run yet at that point.
 */
package com.solroto.applite.duas.contas.ritmos.easytouch.abtract;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solroto.applite.duas.contas.ritmos.executor.DBExecutorSupplier;

public abstract class DBWindowFloatView extends RelativeLayout {
    public static final String TAG = DBWindowFloatView.class.getSimpleName();
    public Context mContext;

    public abstract void setContentView();

    public abstract void onCreated();

    public DBWindowFloatView(Context context) {
        super(context);
        mContext = context;
        onCreated();
    }

    public DBWindowFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        onCreated();
    }

    public DBWindowFloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        onCreated();
    }

    public void showToast(int resId) {
        String msg = mContext.getString(resId);
        showToast(msg);
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean isHandledListener = false;
        // Only the key-down half of Back is consumed; its key-up and all other keys go through
        // normal dispatch.
        if (keyCode== KeyEvent.KEYCODE_BACK&&event.getAction()== KeyEvent.ACTION_DOWN){
            onBackPress();
            isHandledListener = true;
        }else{
            isHandledListener = super.dispatchKeyEvent(event);
        }
        return isHandledListener;
    }

    /**
     * Empty defaults, so subclasses override only the hooks they need.
     */
    public void onBackPress(){

    }

    public void onDestroy(){

    }

    /**
     * Hands the runnable to the shared main-thread executor; a null runnable is dropped.
     */
    public void runOnUiThread(Runnable runnable) {
        if (runnable!=null){
            DBExecutorSupplier.getInstance().forMainThreadTasks().execute(runnable);
        }
    }
}
