/*
 * Static helpers that share a fixed plain-text message through a SEND intent when some activity
 * can take it, and that turn dotted version strings into numbers that can be compared.
 */
package vdcs.app.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import vdcs.util.utilCommon;

public class AppAssist {

    ////////////////////////////////////////////////////////////////////////////////
    // ◆◆◆                         Share 互动分享
    ////////////////////////////////////////////////////////////////////////////////

    public static void AppShareText(Activity that, String appTypeString) {
        // The message text is fixed here; only activities that accept text/plain SEND intents are
        // offered.
        Intent sendIntent = new Intent();
        sendIntent.setAction("android.intent.action.SEND");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "御驾");
        sendIntent.setType("text/plain");
        // Checking for a handler first avoids calling startActivity with no match, which Android
        // answers with ActivityNotFoundException; the user gets a toast instead.
        if (hasApplication(that, sendIntent)) {
            that.startActivity(sendIntent);
        }
        else {
            AppAssistUI.tips(that, "未知应用");
        }
    }

    public static boolean hasApplication(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager
                .queryIntentActivities(intent, 0);
        // True when at least one activity resolves the intent.
        return activities.size() > 0;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // ◆◆◆                         Version
    ////////////////////////////////////////////////////////////////////////////////

    public static long versionNum(String version) {
        // Null or empty input gives 0.
        long num = 0;
        if (version != null && !"".equals(version)) {
            // The bracket makes the dot a literal, so "2.10.3" splits into three parts.
            String[] versiona = version.split("[.]");
            int v1 = utilCommon.toInt(versiona[0]);
            int v2 = 0;
            int v3 = 0;
            if (versiona.length > 1) {
                v2 = utilCommon.toInt(versiona[1]);
                if (versiona.length > 2) {
                    v3 = utilCommon.toInt(versiona[2]);
                }
            }
            // Each part takes three decimal digits, so "2.10.3" gives 2010003 and "2" gives
            // 2000000. The order holds only while the minor and patch parts stay below 1000.
            num = v1 * 1000 * 1000 + v2 * 1000 + v3;
        }
        return  num;
    }
}
