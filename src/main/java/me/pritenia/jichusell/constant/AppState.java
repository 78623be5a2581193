/*
 * Keeps the logged-in user in a lazily loaded singleton. The singleton is restored from serialized
 * storage and written back on a background executor.
 */
package me.pritenia.jichusell.constant;

import java.io.Serializable;

import me.pritenia.jichusell.MyApplication;
import me.pritenia.jichusell.bean.User;
import me.pritenia.jichusell.util.SerializeObjUtil;

public class AppState implements Serializable {
    private static AppState appState;
    private final static String tag = "appState";

    public User user;
    public static long userUpdateTime;

    private AppState() {
    }

    /**
     * Falls back to a fresh, empty instance when nothing was stored, so the result is never null,
     * though its user may be.
     */
    public static AppState getInstance() {
        if (appState == null) {
            appState = (AppState) SerializeObjUtil.readUserInfo(tag, MyApplication.getApplication());
        }
        if (appState == null) {
            appState = new AppState();
        }
        return appState;
    }

    /**
     * Writes asynchronously and saves the static field, so getInstance must have run first.
     * userUpdateTime is static and is not part of the serialized state.
     */
    public static void saveAppState() {
        MyApplication.executorService.execute(new Runnable() {
            @Override
            public void run() {
                SerializeObjUtil.writeUserInfo(MyApplication.getApplication(), tag, appState);
            }
        });
    }
}
