/*
 * Android screen implementing MainActivityView. It shows a 7x7 grid of DeviceViews with a hidden
 * centre cell and places each device MainLogic reports on a free cell around the centre. Every
 * seen or gone device is mirrored to WearSupport, and the seen devices are sent as Gson JSON.
 * onCreate fetches the shared MainLogic, creates WearSupport and builds the views before calling
 * onViewAttached, because attaching at once writes the flat info line or starts advertising, whose
 * callbacks use the grid and WearSupport. Grid taps go to onDeviceSelected, the centre image to
 * onActionTap, and onDestroy stops advertising and tears down WearSupport.
 */
package com.evbelix.friendsnearby;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evbelix.business.MainLogic;
import com.evbelix.business.view.MainActivityView;
import com.evbelix.friendsnearby.wear.Device;
import com.evbelix.friendsnearby.wear.WearCallback;
import com.evbelix.friendsnearby.wear.WearSupport;
import com.google.gson.Gson;
import com.skyfishjy.library.RippleBackground;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements MainActivityView {
    private TableLayout mTableLayout;
    /**
     * Grid side length. With the centre at index 3, the offsets 1 to 3 used by drawCircle reach
     * exactly the edges at 0 and 6.
     */
    private static final int MATRIX_SIZE = 7;

    /**
     * Indexed [row][column], filled by loadTable. A cell counts as free while its initials are
     * null, both for drawCircle and for sendCurrentDevicesToWear.
     */
    private DeviceView mBeaconMatrix[][];
    private ImageView mImageCenter;
    /**
     * Grid coordinates of the hidden centre cell; loadTable sets both to 3.
     */
    private int mCenterX;
    private int mCenterY;
    /**
     * Latest snackbar, kept so its Dismiss action can close it.
     */
    private Snackbar mSnackBar;
    private RippleBackground mRippleBackground;
    private MainLogic mLogic;
    private WearSupport mWearSupport;
    private TextView mFlatInfoTextView;

    /**
     * A newly seen wearable receives every device currently in the grid; a wearable going away
     * needs no action here.
     */
    private WearCallback wearCallback = new WearCallback() {
        @Override
        public void onWearSeen() {
            sendCurrentDevicesToWear();
        }

        @Override
        public void onWearGone() {

        }
    };
    /**
     * Shared by all grid cells. A cell whose device id is null ignores the tap, so only cells
     * holding a device open the detail dialog.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeviceView device = (DeviceView) v;
            if (device != null && device.getDeviceId() != null) {
                mLogic.onDeviceSelected(device.getDeviceId(), device.getDeviceInitials(), device.getDeviceMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mLogic = LogicProvider.getLogic(this);
        // Created before onViewAttached, since displayDevice and hiddDevice forward to it as soon
        // as advertising reports devices.
        mWearSupport = new WearSupport(this, wearCallback);
        loadViews();
        mLogic.onViewAttached(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWearSupport.onResume();
    }

    /**
     * Resends each occupied cell's device one message at a time, in row-major order, using the
     * same JSON format as sendDeviceToWearable.
     */
    private void sendCurrentDevicesToWear() {
        for (int i = 0; i < MATRIX_SIZE; i++) {
            for (int j = 0; j < MATRIX_SIZE; j++) {
                DeviceView beacon = mBeaconMatrix[i][j];
                if (beacon != null && beacon.getDeviceInitials() != null) {
                    sendDeviceToWearable(beacon.getDeviceId(), beacon.getDeviceInitials(), beacon.getDeviceMessage());
                }
            }
        }
    }

    private void loadViews() {
        mTableLayout = findViewById(R.id.tableView);
        mRippleBackground = findViewById(R.id.rippleBackground);
        mImageCenter = findViewById(R.id.centerImage);
        mFlatInfoTextView = findViewById(R.id.textViewFlatInfo);
        // Tapping the centre image opens the registration dialog through MainLogic.onActionTap.
        mImageCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogic.onActionTap();
            }
        });
        loadTable();
    }

    /**
     * Searches outward ring by ring (distance x = 1, 2, 3) and stores the device in the first free
     * cell on one of the eight lines through the centre: the same row, the same column, or a
     * diagonal. That gives 8 candidate cells per ring and 24 in all; the other cells never receive
     * a device. Within a ring, cells are tried in row-major order, so for x = 1 the first
     * candidate is row 2, column 2 on the up-left diagonal. When all 24 are taken the device is
     * not drawn.
     */
    private void drawCircle(String id, String initials,String message) {
        // A Handler created without a looper posts to the current thread's message loop, so
        // placement runs later rather than inside the caller.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                for (int x = 1; x < 4; x++) {
                    for (int i = 0; i < MATRIX_SIZE; i++) {
                        for (int j = 0; j < MATRIX_SIZE; j++) {
                            if (((j == mCenterX + x && i == mCenterY) || (j == mCenterX - x && i == mCenterY) || (j == mCenterX && i == mCenterY + x) || (j == mCenterX && i == mCenterY - x) ||
                                    (j == mCenterX + x && i == mCenterY + x) || (j == mCenterX + x && i == mCenterY - x) || (j == mCenterX - x && i == mCenterY + x) || (j == mCenterX - x && i == mCenterY - x))) {
                                DeviceView beacon = mBeaconMatrix[i][j];
                                if (beacon.getDeviceInitials() == null) {
                                    beacon.setValues(id, initials, message);
                                    displayShowAnimation(beacon);
                                    // The return ends the whole search, so each call fills at most
                                    // one cell.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLogic.onViewDetached();
        mWearSupport.onDestroy();
    }

    /**
     * Builds 7 TableRows of weight 1, each holding 7 DeviceViews, and records every view in
     * mBeaconMatrix. All cells share the tap listener.
     */
    private void loadTable() {
        int[] dim = {MATRIX_SIZE, MATRIX_SIZE};
        // Array.newInstance with the dimensions {7, 7} yields a DeviceView[7][7].
        mBeaconMatrix = (DeviceView[][]) Array.newInstance(DeviceView.class, dim);

        for (int i = 0; i < MATRIX_SIZE; i++) {
            TableRow tr = new TableRow(this);
            mTableLayout.addView(tr);
            TableLayout.LayoutParams trPara = new TableLayout.LayoutParams();
            trPara.weight = 1;
            trPara.gravity = Gravity.CENTER;
            tr.setLayoutParams(trPara);

            for (int j = 0; j < MATRIX_SIZE; j++) {
                DeviceView deviceView = new DeviceView(this);
                deviceView.setOnClickListener(onClickListener);
                mBeaconMatrix[i][j] = deviceView;
                // The centre cell stays in the layout but is invisible. Its coordinates are
                // recorded for drawCircle's ring offsets.
                if (3 == j && 3 == i) {
                    deviceView.setVisibility(View.INVISIBLE);
                    mCenterX = i;
                    mCenterY = j;
                }
                tr.addView(deviceView);
                TableRow.LayoutParams trPara2 = new TableRow.LayoutParams();
                // Width and height are in pixels; weight 1 lets each row share spare space evenly
                // among its cells.
                trPara2.width = 150;
                trPara2.height = 150;
                trPara2.weight = 1;
                trPara2.gravity = Gravity.CENTER;

                deviceView.setLayoutParams(trPara2);
            }
        }
    }

    @Override
    public void displayRegView( int MAX_INITIAL_CHARS, int MAX_MESSAGE_CHARS,String initials, String message) {
        displayRegDialog(MAX_INITIAL_CHARS, MAX_MESSAGE_CHARS, initials,message);
    }

    @Override
    public void displayDevice(String deviceID, String initials, String message) {
        drawCircle(deviceID, initials,message);
        sendDeviceToWearable(deviceID, initials, message);
    }

    /**
     * Wraps the three values in a Device, serialises it with Gson and hands the JSON string to
     * WearSupport.
     */
    private void sendDeviceToWearable(String deviceID, String initials, String message) {
        Device device = new Device();
        device.setMessage(message);
        device.setId(deviceID);
        device.setInitials(initials);
        mWearSupport.onDeviceSeen(new Gson().toJson(device));
    }

    @Override
    public void hiddDevice(String deviceID) {
        for (int x = 1; x < 4; x++) {
            for (int i = 0; i < MATRIX_SIZE; i++) {
                for (int j = 0; j < MATRIX_SIZE; j++) {
                    DeviceView beacon = mBeaconMatrix[i][j];
                    if (beacon != null && beacon.getDeviceId() != null && beacon.getDeviceId().equals(deviceID)) {
                        beacon.setValues(null, null,null);
                        mWearSupport.onDeviceGone(deviceID);
                        return;
                    }
                }
            }
        }
        mWearSupport.onDeviceGone(deviceID);
    }

    /**
     * Shows the dialog first, then attaches filters, watchers and prefilled values to its custom
     * view. The prefilled setText calls at the end fire the watchers, so the preview cell and the
     * counter reflect the saved values. OK passes both raw texts to MainLogic.onUserCreated, with
     * empty fields included.
     */
    private void displayRegDialog(final int MAX_INITIAL_CHARS, final int MAX_MESSAGE_CHARS, String initials,String message) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("Define device")
                .customView(R.layout.reg_dialog, true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        View view = dialog.getCustomView();
                        EditText initialEditText = view.findViewById(R.id.editTextInitial);
                        EditText messageEditText = view.findViewById(R.id.editTextMessage);
                        mLogic.onUserCreated(initialEditText.getText().toString(),messageEditText.getText().toString());
                    }
                })
                .positiveText("OK")
                .show();

        final View view = dialog.getCustomView();
        final EditText initialEditText = view.findViewById(R.id.editTextInitial);
        // Uppercases initials as they are typed. The length limit is kept by the watcher below.
        initialEditText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        final EditText messageEditText = view.findViewById(R.id.editTextMessage);
        final DeviceView deviceView = view.findViewById(R.id.beaconView);
        final TextView charLeftTextView = view.findViewById(R.id.textViewCharLeft);


        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String currentMessage = messageEditText.getText().toString();
                // Cuts text beyond the limit. The setText re-enters this watcher once, and that
                // pass finds the length within bounds. E.g. with a limit of 15, a 17-character
                // entry keeps its first 15 characters and the counter shows 0 characters left.
                if(currentMessage!=null && currentMessage.length()>0 && currentMessage.length()>MAX_MESSAGE_CHARS){
                    messageEditText.setText(currentMessage.substring(0,MAX_MESSAGE_CHARS));
                }
                charLeftTextView.setText((MAX_MESSAGE_CHARS - messageEditText.length()) + " characters left");
            }
        });

        initialEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String currentInitials = initialEditText.getText().toString();
                // Non-empty initials are cut to the limit and previewed; empty initials preview as
                // ??. E.g. typing C after AB cuts back to AB, and the counter shows 0 characters
                // left.
                if(currentInitials!=null && currentInitials.length()>0){
                    if(currentInitials.length()>MAX_INITIAL_CHARS) {
                        initialEditText.setText(currentInitials.substring(0,MAX_INITIAL_CHARS));
                    }

                    deviceView.setValues(null,initialEditText.getText().toString(),null);
                }else{
                    deviceView.setValues(null,"??",null);
                }
                charLeftTextView.setText((MAX_INITIAL_CHARS - initialEditText.length()) + " characters left");

            }
        });

        // Both fields share one counter, so gaining focus switches it to that field's remaining
        // count, e.g. 1 left when the initials hold A.
        initialEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    charLeftTextView.setText((MAX_INITIAL_CHARS - initialEditText.length()) + " characters left");
                }
            }
        });

        messageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    charLeftTextView.setText((MAX_MESSAGE_CHARS - messageEditText.length()) + " characters left");
                }
            }
        });

        // Without saved initials the field stays empty and the preview shows ?? until the user
        // types.
        if(initials!=null){
            initialEditText.setText(initials);
            deviceView.setValues(null,initials,null);
        }else{
            deviceView.setValues(null,"??",null);
        }
        if(message!=null) {
            messageEditText.setText(message);
        }
    }

    @Override
    public void displayInfoMessage(String msg) {
        // An indefinite snackbar stays until Dismiss is pressed or a newer snackbar replaces it.
        // mSnackBar is reassigned on each call, so Dismiss acts on the most recent one.
        mSnackBar = Snackbar.make(findViewById(android.R.id.content),msg,Snackbar.LENGTH_INDEFINITE).setAction("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSnackBar.dismiss();
            }
        });
        mSnackBar.show();
    }

    @Override
    public void onScanningStarted() {
        mRippleBackground.startRippleAnimation();
    }

    @Override
    public void displayDeviceInfo(String deviceId, String deviceInitials, String deviceText) {
        // Shows the initials as the title and the message as the body; the device id is not
        // displayed.
        new MaterialDialog.Builder(this)
                .title(deviceInitials)
                .content(deviceText)
                .positiveText("Ok")
                .show();
    }

    @Override
    public void displayFlatInfoMessage(String msg) {
        mFlatInfoTextView.setText(msg);
    }

    /**
     * Pops a newly placed cell in over 400 ms. Both scales go from 0, overshoot to 1.2 and settle
     * at 1, easing at both ends.
     */
    private void displayShowAnimation(DeviceView deviceView) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        ArrayList<Animator> animatorList = new ArrayList<Animator>();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(deviceView, "ScaleX", 0f, 1.2f, 1f);
        animatorList.add(scaleXAnimator);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(deviceView, "ScaleY", 0f, 1.2f, 1f);
        animatorList.add(scaleYAnimator);
        animatorSet.playTogether(animatorList);
        animatorSet.start();
    }


    @Override
    public void onBackPressed() {
        // Back always ends the activity, and onDestroy then stops advertising and WearSupport.
        super.onBackPressed();
        finish();
    }
}
