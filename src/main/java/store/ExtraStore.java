/*
 * Process-wide singleton. The store map and the network client are created once, with the
 * instance, and every caller shares them.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;

import com.mt.framework.application.FrameworkApplication;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The app's shared state: its settings, an in-memory store for handing data between screens, and
 * the one HTTP client.
 */
public class ExtraStore {
    private static final ExtraStore INSTANCE = new ExtraStore();
    /**
     * Entries stay until a caller removes them; nothing here clears the map.
     */
    private final Map<String, Object> mStore = new HashMap<>();
    private final Network mNetwork = new Network();

    public static ExtraStore getInstance() {
        return INSTANCE;
    }

    /**
     * Keys: show_type_big, show_by_name, save_path.
     */
    public SharedPreferences getSettings() {
        // Looks up the "settings" preferences on every call. Android hands back the same object
        // for the same name, so callers share one set of values.
        return FrameworkApplication.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Returns the same object as getSettings.
     */
    public SharedPreferences getPreferences() {
        return getSettings();
    }

    public Map<String, Object> getStore() {
        return mStore;
    }

    public Network getNetwork() {
        return mNetwork;
    }

    public static class Network {
        /**
         * Built with OkHttp's defaults. Using one client lets every request share its connection
         * pool and threads.
         */
        private final OkHttpClient mClient = new OkHttpClient();

        public OkHttpClient getClient() {
            return mClient;
        }
    }
}
