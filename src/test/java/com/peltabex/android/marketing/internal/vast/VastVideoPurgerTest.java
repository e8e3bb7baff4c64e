/*
 * Checks VastVideoPurger against a fuse_vast_cache folder that holds an expired video, a fresh one
 * and an expired non-empty folder. It compares what the purger wrote under the "VastVideoPurger"
 * log tag. UnityHostExample reuses its static helpers.
 */
package com.peltabex.android.marketing.internal.vast;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.peltabex.android.logger.PeltabexLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import java.util.Set;

import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class VastVideoPurgerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** What the purger logged, in order. */
    public static List<String> logged() {
        // Keeps only each entry's message text, in the order it was logged.
        return ShadowLog.getLogsForTag("VastVideoPurger").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Fills the cache with an expired video, a fresh one and an expired folder that can't go. */
    public static File fillCache(Context context) throws Exception {
        File cache = new File(context.getCacheDir(), "fuse_vast_cache");
        File stuck = new File(cache, "old_dir");
        // old_dir gets a file inside, so File.delete cannot remove it, as that fails on a
        // non-empty directory.
        stuck.mkdirs();
        new File(stuck, "inner.mp4").createNewFile();
        File old = new File(cache, "old.mp4");
        old.createNewFile();
        new File(cache, "new.mp4").createNewFile();
        // 73 × 3600 × 1000 = 262,800,000 ms, so both entries look last modified 73 hours before
        // now.
        long expired = System.currentTimeMillis() - 73L * 3600 * 1000;
        old.setLastModified(expired);
        stuck.setLastModified(expired);
        return cache;
    }

    @Test
    public void purgeDeletesOnlyExpiredVideos() throws Exception {
        File cache = fillCache(context);
        new VastVideoPurger(context, new PeltabexLogger(), Schedulers.immediate()).purge();

        assertEquals(Set.of("new.mp4", "old_dir"), Set.of(cache.list()));
        List<String> lines = logged();
        assertEquals("VAST video cache purge requested", lines.get(0));
        // These three lines follow cache.list(), whose order File leaves unspecified, so only
        // their set is compared. The first and last lines are fixed.
        assertEquals(Set.of("Deleted expired video file: old.mp4", "Video file not expired: new.mp4",
                "Failed to delete expired video file: old_dir"), Set.copyOf(lines.subList(1, 4)));
        assertEquals("VAST video cache purge completed", lines.get(4));
    }

    @Test
    public void purgeWithoutCacheDirOnlyCompletes() {
        // fillCache isn't called here, so fuse_vast_cache is absent and only the start and end
        // lines are logged.
        new VastVideoPurger(context, new PeltabexLogger(), Schedulers.immediate()).purge();
        assertEquals(List.of("VAST video cache purge requested", "VAST video cache purge completed"), logged());
    }
}
