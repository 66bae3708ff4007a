/*
 * Toast helpers that only log when the message is empty, plus a press-back-twice-to-exit handler.
 */
package vdcs.app.lib;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;

import vdcs.app.AppCommon;

public class AppAssistUI {

    /**
     * The first back press shows a prompt and records its time; a second press within 2000 ms
     * finishes the activity. Back always returns true so the caller consumes the key, and every
     * other key returns false.
     */
    public static boolean onKeyDown(Activity that, int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                tips(that, "再按一次退出应用");
                mExitTime = System.currentTimeMillis();
            }
            else {
                that.finish();
            }
            result = true;
        }

        return result;
    }

    /**
     * Static, so a back press on one activity counts toward the exit window on another.
     */
    public static long mExitTime = 0;

    /**
     * A null or empty message is replaced with "Request Failed!", so a toast always appears.
     */
    public static void  tipsMessage(Context context, String msg) {
        tips(context, ((msg == null || msg.equals("")) ? "Request Failed!" : msg));
    }

    public static void tips(Context context, String msg) {
        if (msg != null && !msg.equals("")) {
            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
        }
        else {
            AppCommon.logi("UI.tips empty!");
        }
    }

    /**
     * time is passed straight to Toast.makeText as its duration.
     */
    public static void tips(Context context, String msg, int time) {
        if (msg != null && !msg.equals("")) {
            Toast.makeText(context,msg,time).show();
        }
        else {
            AppCommon.logi("UI.tips empty!");
        }
    }

}
