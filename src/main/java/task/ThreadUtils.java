package task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background executor.
 */
public class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
