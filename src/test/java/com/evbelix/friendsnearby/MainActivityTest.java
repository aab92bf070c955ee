package com.evbelix.friendsnearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshLogic() throws Exception {
        Field instance = LogicProvider.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void startShowsGridAndIntroText() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TableLayout table = activity.findViewById(R.id.tableView);
        assertEquals(7, table.getChildCount());
        TableRow middle = (TableRow) table.getChildAt(3);
        assertEquals(7, middle.getChildCount());
        assertEquals(View.INVISIBLE, middle.getChildAt(3).getVisibility());
        assertNull(((DeviceView) middle.getChildAt(2)).getDeviceInitials());
        TextView info = activity.findViewById(R.id.textViewFlatInfo);
        assertEquals("This app allows you to see other nearby devices without internet connection. Tap at the center to start",
                info.getText().toString());
    }
}
