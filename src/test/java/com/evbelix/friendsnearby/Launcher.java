/*
 * Runs the app once under Robolectric on a 411x731dp xxhdpi screen with native graphics, to look
 * at it rather than check it. Nothing is asserted, so the run fails only if a step throws. It
 * registers the Play services package and starts MainActivity. It then prints the info text and
 * each occupied grid cell, and renders the whole window into a PNG.
 */
package com.evbelix.friendsnearby;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app (README: mvn -q test -Dtest=Launcher). Not a test: it plays the host's part,
 * marks Play services installed, opens MainActivity, prints what the screen shows and writes it
 * to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // isGooglePlayServicesAvailable looks up only this package name; without it the activity
        // shows the missing-services dialog instead of the grid.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs work posted to the main looper, such as GoogleApiClient's onConnected callbacks,
        // before the screen is read.
        ShadowLooper.idleMainLooper();

        System.out.println("Flat info: " + ((TextView) activity.findViewById(R.id.textViewFlatInfo)).getText());
        TableLayout table = activity.findViewById(R.id.tableView);
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                DeviceView cell = (DeviceView) row.getChildAt(j);
                // Cells with null initials are empty and draw nothing, so they are skipped.
                if (cell.getDeviceInitials() != null) {
                    System.out.println("Cell " + i + "," + j + ": " + cell.getDeviceInitials() + " " + cell.getDeviceMessage());
                }
            }
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode is what makes this draw fill the bitmap with real pixels.
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
