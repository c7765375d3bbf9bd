/*
 * A lazily created, process-wide pair of executors: a fixed thread pool for background work, and a
 * main-thread executor that posts each task to a Handler on the main looper. getInstance and
 * onDestroy lock the same class monitor, so a teardown and the creation of a new instance never
 * interleave.
 */
package com.solroto.applite.duas.contas.ritmos.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors for background work and for posting back to the UI thread.
 */
public class DBExecutorSupplier {
    private static DBExecutorSupplier instance;
    private final ExecutorService mBackgroundTasks;
    private final Executor mMainThreadTasks;

    public static synchronized DBExecutorSupplier getInstance() {
        if (instance == null) {
            instance = new DBExecutorSupplier();
        }
        return instance;
    }

    private DBExecutorSupplier() {
        // The pool has at least two threads, otherwise one per core: a 1-core device gets 2
        // threads and an 8-core one gets 8.
        mBackgroundTasks = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        Handler mHandler = new Handler(Looper.getMainLooper());
        mMainThreadTasks = mHandler::post;
    }

    public Executor forBackgroundTasks() {
        return mBackgroundTasks;
    }

    public Executor forMainThreadTasks() {
        return mMainThreadTasks;
    }

    /**
     * Stops the background threads once their tasks end; the next getInstance starts fresh ones.
     */
    public void onDestroy() {
        synchronized (DBExecutorSupplier.class) {
            mBackgroundTasks.shutdown();
            if (instance == this) {
                instance = null;
            }
        }
    }
}
