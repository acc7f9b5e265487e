/*
 * Runs background work on one shared executor.
 */
package task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background executor: one thread, so tasks run in the order they are handed in.
 */
public class ThreadUtils {
    /**
     * The worker thread stays alive between tasks, and a slow task holds up every task queued
     * behind it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
