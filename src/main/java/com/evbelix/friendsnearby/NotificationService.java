/*
 * Reacts to wearable data-layer changes: for each changed data item whose URI path equals the
 * notification action, it starts MainActivity when no running task belongs to this package, then
 * vibrates for 500 ms. isActivityRunning decides this by scanning the base activity package of
 * every running task.
 */
package com.evbelix.friendsnearby;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.evbelix.common.Const;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.List;

public class NotificationService extends WearableListenerService {
  @Override
  public void onDataChanged(DataEventBuffer dataEvents) {
    for (DataEvent dataEvent : dataEvents) {
      if (dataEvent.getType() == DataEvent.TYPE_CHANGED &&
          Const.NOTIFICATION_ACTION.equals(dataEvent.getDataItem().getUri().getPath())) {
        if (!isActivityRunning(this)) {
          Intent startMainActivity = new Intent(this, MainActivity.class);
          // A service has no activity task of its own, so launching an activity from it requires
          // starting a new task.
          startMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(startMainActivity);
        }

        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(500);
      }
    }
  }

  public boolean isActivityRunning(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> tasks =
        activityManager.getRunningTasks(Integer.MAX_VALUE);

    for (ActivityManager.RunningTaskInfo task : tasks) {
      // The comparison ignores case, and a task counts as running when its base activity is in
      // this package.
      if (context.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName())) {
        return true;
      }
    }
    return false;
  }
}
