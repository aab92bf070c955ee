/*
 * Draws one grid cell. setValues stores a device's id, initials and message and asks for a redraw.
 * onDraw paints nothing while the initials are null; otherwise it paints a filled circle centred
 * in the view, with the initials centred on it in white.
 */
package com.evbelix.friendsnearby;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One cell of the grid. It shows nothing while its initials are null, else a solid circle with the
 * initials.
 */
public class DeviceView extends View {
    private String mDeviceId;
    private String mDeviceInitials;
    private String mDeviceMessage;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DeviceView(Context context) {
        this(context, null);
    }

    public DeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setColor(getResources().getColor(R.color.colorDevice));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValues(String id, String initials, String message) {
        mDeviceId = id;
        mDeviceInitials = initials;
        mDeviceMessage = message;
        // Without invalidate the view would keep its old drawing until something else redraws it.
        invalidate();
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceInitials() {
        return mDeviceInitials;
    }

    public String getDeviceMessage() {
        return mDeviceMessage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDeviceInitials == null) {
            return;
        }
        // The radius is half the shorter side, so the circle fits both ways: a 120x80 view gets
        // radius 40.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mCirclePaint);
        mTextPaint.setTextSize(radius * 0.8f);
        // ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs vertically. For example, ascent -30 and descent 8 put the baseline 11 below the
        // centre.
        float baseline = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mDeviceInitials, getWidth() / 2f, baseline, mTextPaint);
    }
}
