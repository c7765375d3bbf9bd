package com.solroto.applite.duas.contas.ritmos.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A serial queue run off the UI thread: actions run one at a time, in the order they were queued.
 */
public class DBListExcuteAction {
    private static DBListExcuteAction instance;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized DBListExcuteAction getInstance() {
        if (instance == null) {
            instance = new DBListExcuteAction();
        }
        return instance;
    }

    public void queueAction(Runnable mAction) {
        mExecutor.execute(mAction);
    }
}
