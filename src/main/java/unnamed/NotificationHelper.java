/*
 * Both helpers call create, which does nothing below API 26. A normal channel gets default
 * importance with sound, and a silent one gets low importance without sound or vibration.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Notification channels (API 26 and up; nothing to do below).
 */
public final class NotificationHelper {

    public static void createChannel(Context context, String id, String name, String desc) {
        create(context, id, name, desc, NotificationManager.IMPORTANCE_DEFAULT, true);
    }

    public static void createSilentChannel(Context context, String id, String name, String desc) {
        create(context, id, name, desc, NotificationManager.IMPORTANCE_LOW, false);
    }

    public static void create(Context context, String id, String name, String desc, int importance, boolean sound) {
        if (Build.VERSION.SDK_INT < 26) return;
        // On Android, creating a channel whose id already exists keeps its importance and sound;
        // only the name and description change.
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(desc);
        if (!sound) {
            channel.setSound(null, null);
            channel.enableVibration(false);
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Without a NotificationManager nothing is created.
        if (manager != null) manager.createNotificationChannel(channel);
    }
}
