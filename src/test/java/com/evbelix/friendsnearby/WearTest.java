/*
 * Runs phone and watch in one process over GoogleApiClient's in-process data layer, where each
 * connected client is a node. The watch side is a WearSupport on a plain Activity that appends
 * every delivered Payload to mWatchReceived. connectWatch subscribes its paths before onResume
 * connects it. The tests cover phone-to-watch updates and their replay, the missing Play services
 * path, NotificationService's reaction to data events, and the watch's subscription rules and
 * announcements.
 */
package com.evbelix.friendsnearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Vibrator;

import com.evbelix.common.Const;
import com.evbelix.friendsnearby.support.Payload;
import com.evbelix.friendsnearby.support.WearSupport;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WearTest {
    private Application mApp;
    private Activity mWatchActivity;
    /**
     * Holds payloads in arrival order; received(i) renders entry i as its path, a space and its
     * data.
     */
    private final List<Payload> mWatchReceived = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears the kept MainLogic so each test's phone starts fresh.
        MainActivityTest.resetLogic();
        mApp = RuntimeEnvironment.getApplication();
        // A plain Activity is enough to host the watch side, which uses it to connect and to show
        // its dialogs.
        mWatchActivity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void leaveDataLayer() {
        // Connected clients live in a static list, so disconnecting each one here keeps nodes from
        // one test out of the next.
        for (GoogleApiClient client : GoogleApiClient.getConnectedClients()) {
            client.disconnect();
        }
    }

    private void installPlayServices() {
        // isGooglePlayServicesAvailable checks only this package name; without it no client
        // connects.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(mApp.getPackageManager()).installPackage(playServices);
    }

    private WearSupport connectWatch(String... paths) {
        WearSupport watch = new WearSupport(mWatchActivity, mWatchReceived::add);
        for (String path : paths) {
            // Subscriptions are made before onResume connects the watch.
            watch.subscribe(path);
        }
        watch.onResume(mWatchActivity);
        // connect posts onConnected to the main looper, so idling is needed before the watch has
        // announced itself and can receive.
        ShadowLooper.idleMainLooper();
        return watch;
    }

    private String received(int index) {
        Payload payload = mWatchReceived.get(index);
        return payload.getPath() + " " + new String(payload.getData());
    }

    private long vibrated() {
        // The total vibration time the shadow recorded, or 0 if there was none.
        return shadowOf((Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void phoneKeepsWatchInformed() throws Exception {
        installPlayServices();
        // Created before the phone starts, so it is already in place when the phone's notification
        // item arrives.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        WearSupport watch = connectWatch(Const.DEVICE_SEEN_ACTION, Const.DEVICE_GONE_ACTION);
        BluetoothAdapter adapter = ((BluetoothManager) mApp.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        MainActivityTest.saveUser("AB", "hi");

        ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // The /NOTIFICATION item reached the NotificationService.
        assertEquals(500, vibrated());

        MainActivityTest.hear(adapter, "11:22:33:44:55:66", "CDhello");
        // Each seen device goes to the watch as JSON of its id, initials and message.
        assertEquals("/DEVICE_SEEN {\"id\":\"11:22:33:44:55:66\",\"initials\":\"CD\",\"message\":\"hello\"}", received(0));
        // After 4 s of silence the phone sends the gone path, with only the device's address as
        // data.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("/DEVICE_GONE 11:22:33:44:55:66", received(1));

        MainActivityTest.hear(adapter, "11:22:33:44:55:77", "EFyo");
        // The third payload is the seen message for EF.
        assertEquals(3, mWatchReceived.size());
        // The watch comes back: it announces itself and the phone replays the grid.
        watch.onPause();
        watch.onResume(mWatchActivity);
        ShadowLooper.idleMainLooper();
        // Only EF is replayed because CD is gone, so one payload is added, not two.
        assertEquals(4, mWatchReceived.size());
        assertEquals("/DEVICE_SEEN {\"id\":\"11:22:33:44:55:77\",\"initials\":\"EF\",\"message\":\"yo\"}", received(3));

        phone.pause().stop().destroy();
        assertEquals(1, GoogleApiClient.getConnectedClients().size());
        service.destroy();
    }

    @Test
    public void withoutPlayServicesNothingConnects() {
        // With Play services missing, the phone shows the error dialog and connects no client.
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(GoogleApiClient.getConnectedClients().isEmpty());

        new WearSupport(mWatchActivity, mWatchReceived::add).onResume(mWatchActivity);
        // The latest dialog is the watch's; cancelling it shows the install toast, and still
        // nothing connects.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("Please install GooglePlay Services", ShadowToast.getTextOfLatestToast());
        assertTrue(GoogleApiClient.getConnectedClients().isEmpty());
    }

    private static DataEventBuffer event(int type, String path) {
        return new DataEventBuffer(Collections.singletonList(
                new DataEvent(type, new DataItem(Uri.parse("wear://node" + path)))));
    }

    @Test
    public void notificationStartsAppWhenNotRunningAndVibrates() {
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();
        NotificationService service = controller.get();
        // A deleted notification item and a changed item on another path both leave the service
        // idle: no activity is started and nothing vibrates.
        service.onDataChanged(event(DataEvent.TYPE_DELETED, Const.NOTIFICATION_ACTION));
        service.onDataChanged(event(DataEvent.TYPE_CHANGED, "/OTHER"));
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertEquals(0, vibrated());

        service.onDataChanged(event(DataEvent.TYPE_CHANGED, Const.NOTIFICATION_ACTION));
        // A changed notification item while MainActivity is not running starts it with
        // FLAG_ACTIVITY_NEW_TASK, which a start from a service context needs, and vibrates for 500
        // ms.
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(500, vibrated());

        // Once a task whose base activity is MainActivity is listed as running, the same event
        // starts nothing.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(mApp, MainActivity.class);
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        service.onDataChanged(event(DataEvent.TYPE_CHANGED, Const.NOTIFICATION_ACTION));
        assertNull(shadowOf(mApp).getNextStartedActivity());
        controller.destroy();
    }

    @Test
    public void watchSubscribesAndAnnouncesItself() {
        installPlayServices();
        final List<String> phoneReceived = new ArrayList<>();
        // A bare client plays the phone and records the path of each message it receives.
        GoogleApiClient phone = new GoogleApiClient.Builder(mApp).addApi(Wearable.API).build();
        phone.connect();
        Wearable.MessageApi.addListener(phone, new MessageApi.MessageListener() {
            @Override
            public void onMessageReceived(MessageEvent messageEvent) {
                phoneReceived.add(messageEvent.getPath());
            }
        });
        WearSupport watch = new WearSupport(mWatchActivity, mWatchReceived::add);
        try {
            // A path without the leading slash is refused with IllegalStateException.
            watch.subscribe("DEVICE_SEEN");
            fail();
        } catch (IllegalStateException expected) {
        }
        watch.subscribe(Const.DEVICE_SEEN_ACTION);
        watch.onResume(mWatchActivity);
        ShadowLooper.idleMainLooper();
        // On connecting, the watch announces itself to the phone exactly once.
        assertEquals(Collections.singletonList(Const.WEARABLE_SEEN_ACTION), phoneReceived);

        // Index 1 is the watch's client: the phone connected first, and the list keeps connection
        // order.
        String watchNode = GoogleApiClient.getConnectedClients().get(1).getNodeId();
        Wearable.MessageApi.sendMessage(phone, watchNode, Const.DEVICE_SEEN_ACTION, "x".getBytes());
        Wearable.MessageApi.sendMessage(phone, watchNode, Const.DEVICE_GONE_ACTION, "y".getBytes());
        ShadowLooper.idleMainLooper();
        // Only the subscribed path is delivered; the gone message is dropped.
        assertEquals(1, mWatchReceived.size());
        assertEquals("/DEVICE_SEEN x", received(0));

        // onWearableGone tells the phone the watch is leaving.
        watch.onWearableGone();
        ShadowLooper.idleMainLooper();
        assertEquals(Const.WEARABLE_GONE_ACTION, phoneReceived.get(1));

        // After onPause the watch receives nothing more.
        watch.onPause();
        Wearable.MessageApi.sendMessage(phone, watchNode, Const.DEVICE_SEEN_ACTION, "x".getBytes());
        ShadowLooper.idleMainLooper();
        assertEquals(1, mWatchReceived.size());
    }
}
