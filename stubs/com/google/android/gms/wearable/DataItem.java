// Stand-in for Google Play services' Wearable API (stubs/: see README.md): only what the app calls.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri mUri;

    public DataItem(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }
}
