/*
 * Deletes cached video files older than a fixed age from a subdirectory of the app cache
 * directory. purge only schedules the work on the injected RxJava scheduler and returns at once.
 * The scheduled action lists the directory and passes each entry, with one cutoff time shared by
 * the whole run, to delete. delete compares that entry's last-modified time with the cutoff and
 * logs the outcome.
 */
package com.peltabex.android.marketing.internal.vast;

import android.content.Context;
import android.support.annotation.NonNull;

import com.buongiorno.wrapper.util.Utils;
import com.peltabex.android.logger.PeltabexLogger;

import java.io.File;
import java.util.Date;

import rx.Scheduler;
import rx.functions.Action0;

/**
 * Purge old cached videos.
 */
public class VastVideoPurger {
    private static final String LOG_TAG = VastVideoPurger.class.getSimpleName();
    private static final String VIDEO_CACHE_DIR = "fuse_vast_cache";
    /**
     * Fits in an int: 3*24*3600*1000 = 259,200,000, well under the int maximum of about 2.1
     * billion.
     */
    private static final int VIDEO_FILE_TTL = 3 * 24 * 3600 * 1000; // 72 hours in milliseconds

    private Context mContext;
    private PeltabexLogger mLogger;
    private Scheduler mPurgeTaskScheduler;

    public VastVideoPurger(Context context, PeltabexLogger logger, Scheduler purgeTaskScheduler) {
        mContext = context;
        mLogger = logger;
        mPurgeTaskScheduler = purgeTaskScheduler;
    }

    public void purge() {
        mLogger.d(LOG_TAG, "VAST video cache purge requested");

        // Each purge call gets its own worker, so the directory scan runs on whatever thread the
        // injected scheduler supplies and not on the caller's.
        Scheduler.Worker worker = mPurgeTaskScheduler.createWorker();

        Action0 action = new Action0() {
            @Override
            public void call() {
                File videoCacheDir = new File(mContext.getCacheDir(), VIDEO_CACHE_DIR);
                // One cutoff for the whole run: a run at epoch time 300,000,000 ms gives
                // 300,000,000 - 259,200,000 = 40,800,000, and only entries last modified before
                // that are removed.
                long deleteFilesOlderThan = new Date().getTime() - VIDEO_FILE_TTL;

                // If the directory is missing, or the path is a plain file, nothing is deleted and
                // the run only logs completion.
                if (videoCacheDir.exists() && videoCacheDir.isDirectory()) {
                    File[] files = videoCacheDir.listFiles();
                    for (File f : files) {
                        delete(f, deleteFilesOlderThan);
                    }
                }

                mLogger.d(LOG_TAG, "VAST video cache purge completed");
            }
        };

        worker.schedule(action);
    }

    /**
     * The comparison is strict, so an entry modified exactly at the cutoff is kept and logged as
     * not expired.
     */
    private void delete(@NonNull File file, long deleteFilesOlderThan) {
        if (file.lastModified() < deleteFilesOlderThan) {
            if (Utils.fileDelete(file)) {
                mLogger.d(LOG_TAG, "Deleted expired video file: " + file.getName());
            } else {
                mLogger.d(LOG_TAG, "Failed to delete expired video file: " + file.getName());
            }
        } else {
            mLogger.d(LOG_TAG, "Video file not expired: " + file.getName());
        }
    }
}
