/*
 * Drives MainActivity under Robolectric with a shadowed Bluetooth adapter, acting both as the user
 * and as other phones. resetLogic drops the kept MainLogic so each start behaves like a new
 * process. saveUser stores the user the next start reads, and start creates the activity and runs
 * its posted work. hear feeds a built advertisement to every registered scan callback. The tests
 * cover the define-device dialog, what is advertised, where heard devices land in the 7x7 grid,
 * their timeout, tapping, teardown and refused input.
 */
package com.evbelix.friendsnearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evbelix.business.Messages;
import com.evbelix.business.entity.User;
import com.evbelix.friendsnearby.implementation.DataControllerImpl;
import com.evbelix.lib.proximity.ProximityManager;
import com.skyfishjy.library.RippleBackground;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The key under which the tests read back the app's advertised service data.
     */
    static final ParcelUuid SERVICE = ParcelUuid.fromString("00000013-0000-1000-8000-00805F9B34FB");
    private BluetoothAdapter mAdapter;

    @Before
    public void setUp() throws Exception {
        // Runs before anything else, so no MainLogic from an earlier test carries into this one.
        resetLogic();
        Context context = RuntimeEnvironment.getApplication();
        mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Bluetooth starts enabled in every test; tests that need it off call disable before
        // start.
        shadowOf(mAdapter).setEnabled(true);
    }

    /** LogicProvider keeps one MainLogic per process; each start here is a new process. */
    static void resetLogic() throws Exception {
        // mInstance is private, so it is reached by reflection; set(null, null) works because the
        // field is static and needs no target object.
        Field instance = LogicProvider.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static void saveUser(String initials, String message) {
        User user = new User();
        user.setInitials(initials);
        user.setMessage(message);
        // Writes through DataControllerImpl, so an activity started afterwards advertises this
        // user at once, as presenceAdvertisesAndScans checks.
        new DataControllerImpl(RuntimeEnvironment.getApplication()).setUser(user);
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // setupActivity runs create through resume; idling then runs what those steps posted,
        // which the snackbar and grid assertions depend on.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Plays another phone: its advertisement, with payload as service data, reaches the app. */
    static void hear(BluetoothAdapter adapter, String mac, String payload) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The fixed header precedes the payload bytes; its one varying byte is 3 plus
        // payload.length(), for example 10 for "CDhello".
        bytes.write(new byte[] {2, 1, 6, (byte) (3 + payload.length()), 0x16, 0x13, 0x00});
        bytes.write(payload.getBytes());
        // parseFromBytes is not public API, so it is found by reflection and invoked with a null
        // target as a static method.
        Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
        ScanRecord record = (ScanRecord) parse.invoke(null, (Object) bytes.toByteArray());
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), record, -50, 0);
        // Every callback the app registered gets the same result; presenceAdvertisesAndScans shows
        // there is one.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(1, result);
        }
        // Idles so any work the app posts from the callback reaches the grid before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    static DeviceView cell(MainActivity activity, int row, int column) {
        TableLayout table = activity.findViewById(R.id.tableView);
        // Rows and columns count from zero, and (3,3) is the grid's centre.
        return (DeviceView) ((TableRow) table.getChildAt(row)).getChildAt(column);
    }

    private static String flatInfo(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.textViewFlatInfo)).getText().toString();
    }

    private static String snackbar(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void startShowsGridAndIntroText() {
        // With Bluetooth off and no saved user, only the first-run state is on screen: a 7x7 grid
        // with its centre cell hidden, empty cells and the intro text.
        mAdapter.disable();
        MainActivity activity = start();
        TableLayout table = activity.findViewById(R.id.tableView);
        assertEquals(7, table.getChildCount());
        assertEquals(7, ((TableRow) table.getChildAt(3)).getChildCount());
        assertEquals(View.INVISIBLE, cell(activity, 3, 3).getVisibility());
        assertNull(cell(activity, 2, 2).getDeviceInitials());
        assertEquals("This app allows you to see other nearby devices without internet connection. Tap at the center to start",
                flatInfo(activity));
    }

    @Test
    public void defineDeviceSavesUserAndStartsPresence() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.centerImage).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Define device", dialog.getTitleView().getText().toString());
        View view = dialog.getCustomView();
        EditText initials = view.findViewById(R.id.editTextInitial);
        EditText message = view.findViewById(R.id.editTextMessage);
        DeviceView preview = view.findViewById(R.id.beaconView);
        TextView left = view.findViewById(R.id.textViewCharLeft);
        assertEquals("??", preview.getDeviceInitials());

        // Initials are upper-cased and cut at two characters, and "??" is previewed while they are
        // empty. The message is cut at 15 characters. The counter follows the field just edited:
        // 2-2=0 after "ab", and 15-8=7 after "hi there".
        initials.setText("ab");
        assertEquals("AB", initials.getText().toString());
        assertEquals("AB", preview.getDeviceInitials());
        assertEquals("0 characters left", left.getText().toString());
        initials.setText("abc");
        assertEquals("AB", initials.getText().toString());
        initials.setText("");
        assertEquals("??", preview.getDeviceInitials());
        initials.setText("ab");
        message.setText("a message far too long");
        assertEquals("a message far t", message.getText().toString());
        assertEquals("0 characters left", left.getText().toString());
        message.setText("hi there");
        assertEquals("7 characters left", left.getText().toString());

        // Confirming saves the user and starts presence at once, which the snackbar reports.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Scanning for nearby devices", snackbar(activity));

        // Reopening the dialog fills it with the saved values.
        activity.findViewById(R.id.centerImage).performClick();
        View again = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        assertEquals("AB", ((EditText) again.findViewById(R.id.editTextInitial)).getText().toString());
        assertEquals("hi there", ((EditText) again.findViewById(R.id.editTextMessage)).getText().toString());

        // A new start (fresh logic, same preferences) advertises at once.
        activity.finish();
        resetLogic();
        MainActivity next = start();
        assertEquals("Scanning for nearby devices", snackbar(next));
    }

    @Test
    public void presenceAdvertisesAndScans() {
        saveUser("AB", "hi there");
        MainActivity activity = start();
        // The payload is the initials followed directly by the message with no separator: "AB" +
        // "hi there".
        assertEquals("ABhi there", new String(shadowOf(mAdapter.getBluetoothLeAdvertiser())
                .getLastAdvertisingData().getServiceData().get(SERVICE)));
        // A single scan callback is registered alongside the advertisement, and the intro text is
        // cleared while presence runs.
        assertEquals(1, shadowOf(mAdapter.getBluetoothLeScanner()).getScanCallbacks().size());
        assertEquals("Scanning for nearby devices", snackbar(activity));
        assertEquals("", flatInfo(activity));
        assertTrue(((RippleBackground) activity.findViewById(R.id.rippleBackground)).isRippleAnimationRunning());
    }

    @Test
    public void presenceReportsWhatStopsIt() throws Exception {
        saveUser("AB", "");
        mAdapter.disable();
        MainActivity off = start();
        assertEquals("Enable Bluetooth and try again", snackbar(off));
        assertEquals(Messages.BLUETOOTH_OFF, flatInfo(off));

        // Each case below resets the logic first, so every start is judged like a new process.
        resetLogic();
        mAdapter.enable();
        // Without multiple-advertisement support, the app reports missing BLE in both the snackbar
        // and the info text.
        shadowOf(mAdapter).setIsMultipleAdvertisementSupported(false);
        MainActivity noBle = start();
        assertEquals("No support for BLE", snackbar(noBle));
        assertEquals(Messages.NO_BLE, flatInfo(noBle));

        // A blank message is advertised as an empty one.
        resetLogic();
        shadowOf(mAdapter).setIsMultipleAdvertisementSupported(true);
        start();
        assertEquals("AB", new String(shadowOf(mAdapter.getBluetoothLeAdvertiser())
                .getLastAdvertisingData().getServiceData().get(SERVICE)));

        // One initial is padded to two, so receivers split the payload where it was joined.
        resetLogic();
        saveUser("A", "hi");
        start();
        assertEquals("A hi", new String(shadowOf(mAdapter.getBluetoothLeAdvertiser())
                .getLastAdvertisingData().getServiceData().get(SERVICE)));

        // A message too long in bytes for one advertisement is reported, not thrown.
        resetLogic();
        // Fifteen é fit the dialog's 15-character cap, but é takes more than one byte, so initials
        // plus message outgrow the advertisement. The start must then show the error instead of
        // throwing.
        saveUser("AB", "ééééééééééééééé");
        MainActivity tooLong = start();
        assertEquals("Failed to start advertising as the advertise data to be broadcasted is larger than 31 bytes.",
                snackbar(tooLong));
    }

    @Test
    public void nearbyDeviceIsDrawnInFirstFreeCell() throws Exception {
        saveUser("AB", "hi");
        MainActivity activity = start();
        // The first heard device takes (2,2), the top-left cell around the centre.
        hear(mAdapter, "11:22:33:44:55:66", "CDhello");
        assertEquals("CD", cell(activity, 2, 2).getDeviceInitials());
        assertEquals("hello", cell(activity, 2, 2).getDeviceMessage());
        // Hearing the same address again takes no new cell, so the next device gets (2,3) and
        // (2,4) stays empty.
        hear(mAdapter, "11:22:33:44:55:66", "CDhello");
        hear(mAdapter, "11:22:33:44:55:77", "EFyo");
        assertEquals("EF", cell(activity, 2, 3).getDeviceInitials());
        assertNull(cell(activity, 2, 4).getDeviceInitials());
        // The receiver splits after two characters and drops the padding space: "G yo" gives
        // initials "G" and message "yo".
        hear(mAdapter, "11:22:33:44:55:88", "G yo");
        assertEquals("G", cell(activity, 2, 4).getDeviceInitials());
        assertEquals("yo", cell(activity, 2, 4).getDeviceMessage());
    }

    @Test
    public void silentDeviceIsCleared() throws Exception {
        saveUser("AB", "hi");
        MainActivity activity = start();
        hear(mAdapter, "11:22:33:44:55:66", "CDhello");
        // After 1.5 s of silence the device is still shown; after 4 s in all its cell is empty, so
        // the timeout lies between the two.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("CD", cell(activity, 2, 2).getDeviceInitials());
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertNull(cell(activity, 2, 2).getDeviceInitials());
        // A freed cell is reused: the next device takes (2,2) again.
        hear(mAdapter, "11:22:33:44:55:77", "EFyo");
        assertEquals("EF", cell(activity, 2, 2).getDeviceInitials());
    }

    @Test
    public void tappingDeviceShowsItsMessage() throws Exception {
        saveUser("AB", "hi");
        MainActivity activity = start();
        hear(mAdapter, "11:22:33:44:55:66", "CDhello");
        Dialog before = ShadowDialog.getLatestDialog();
        // (2,3) is empty, so tapping it opens no dialog and the latest dialog stays the same.
        cell(activity, 2, 3).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        cell(activity, 2, 2).performClick();
        // Tapping an occupied cell shows a dialog titled with its initials and holding its
        // message.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("CD", dialog.getTitleView().getText().toString());
        assertEquals("hello", dialog.getContentView().getText().toString());
    }

    @Test
    public void closingStopsAdvertisingAndScanning() {
        saveUser("AB", "hi");
        // buildActivity keeps the controller so the test can drive pause, stop and destroy itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(mAdapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        controller.pause().stop().destroy();
        // Teardown must leave no advertisement running and no scan callback registered.
        assertEquals(0, shadowOf(mAdapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        assertTrue(shadowOf(mAdapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void ringsFillInRowOrderThenOutward() throws Exception {
        saveUser("AB", "hi");
        MainActivity activity = start();
        // The first eight of nine devices fill the ring around the hidden centre in row order:
        // (2,2), (2,3), (2,4), (3,2), (3,4), (4,2), (4,3), (4,4). That puts D7 at (4,4). The ninth
        // opens the next ring at its first cell, (1,1), and (1,2) stays empty.
        for (int n = 0; n < 9; n++) {
            hear(mAdapter, "11:22:33:44:55:6" + n, "D" + n + "m");
        }
        assertEquals("D7", cell(activity, 4, 4).getDeviceInitials());
        assertEquals("D8", cell(activity, 1, 1).getDeviceInitials());
        assertNull(cell(activity, 1, 2).getDeviceInitials());
    }

    @Test
    public void invalidInputIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try {
            // Creating a user with null initials throws IllegalStateException.
            LogicProvider.getLogic(context).onUserCreated(null, "hi");
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            // A null Context is refused at construction with InvalidParameterException.
            new ProximityManager(null);
            fail();
        } catch (InvalidParameterException expected) {
        }
        shadowOf(mAdapter).setIsMultipleAdvertisementSupported(false);
        // start answers false when the adapter cannot advertise, and then registers no scan
        // callback either.
        assertFalse(new ProximityManager(context).start("ABhi", null));
        assertTrue(shadowOf(mAdapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        shadowOf(mAdapter).setIsMultipleAdvertisementSupported(true);
        saveUser("AB", "hi");
        start();
        ScanCallback callback = shadowOf(mAdapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        try {
            // A scan result with no record makes the callback throw rather than be ignored.
            callback.onScanResult(1, new ScanResult(mAdapter.getRemoteDevice("11:22:33:44:55:66"), null, -50, 0));
            fail();
        } catch (InvalidParameterException expected) {
        }

        // With Bluetooth reported unsupported, supportsLeScanning answers false.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertFalse(new ProximityManager(context).supportsLeScanning());
    }
}
