package com.rallavel.unityplugin;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Reaches Unity's activity and runs the plug-in's work on its UI thread.
 */
public class RallavelUnityActivityHelper {
    private static final String TAG = "RallavelUnityActivity";

    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * A throw is logged, never passed on to Unity. Without an activity nothing runs.
     */
    public static void runSafelyOnUiThread(final Runnable runnable) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "No Unity activity to run on");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    Log.e(TAG, "Plug-in call failed", t);
                }
            }
        });
    }
}
