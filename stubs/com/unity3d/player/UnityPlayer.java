/* Stand-in for the Unity engine's UnityPlayer: the current activity and a recorder for UnitySendMessage. */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    private static final List<String[]> SENT = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        synchronized (SENT) {
            SENT.add(new String[] {gameObject, methodName, message});
        }
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + " " + message);
    }

    /* Stand-in only: a copy of the messages sent so far, each {gameObject, methodName, message}. */
    public static List<String[]> sentMessages() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    /* Stand-in only: forgets the recorded messages. */
    public static void clearSentMessages() {
        synchronized (SENT) {
            SENT.clear();
        }
    }
}
