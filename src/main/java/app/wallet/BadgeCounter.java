package app.wallet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

/**
 * The launcher badge count: kept in the zenlavia_launcher_badge store (read back by getBadge and
 * counted up by the chat push receiver) and handed to the launcher where it takes a count.
 */
public final class BadgeCounter {
    private BadgeCounter() {
    }

    /** Stores the count and applies it; answers whether the count was stored. */
    public static boolean update(Context context, int count) {
        boolean stored = context.getSharedPreferences("zenlavia_launcher_badge", 0).edit().putInt("count", count).commit();
        // Android has no public badge-count call; launchers that show a number take it from
        // these broadcasts, the others draw their dot from the notifications in the shade.
        try {
            String packageName = context.getPackageName();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            ComponentName component = launch != null ? launch.getComponent() : null;
            String className = component != null ? component.getClassName() : packageName + ".MainActivity";
            Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            badge.putExtra("badge_count", count);
            badge.putExtra("badge_count_package_name", packageName);
            badge.putExtra("badge_count_class_name", className);
            context.sendBroadcast(badge);
            if (Build.MANUFACTURER.toLowerCase(Locale.ROOT).equals("vivo")) {
                Intent vivo = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
                vivo.putExtra("packageName", packageName);
                vivo.putExtra("className", className);
                vivo.putExtra("notificationNum", count);
                context.sendBroadcast(vivo);
            }
        } catch (Exception e) {
            Log.w("Sample.Badge", "launcher badge update failed: " + e.getMessage());
        }
        return stored;
    }
}
