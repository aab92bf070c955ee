// Stand-in for Google Play services' Wearable API (stubs/: see README.md): only what the app calls.
package com.google.android.gms.wearable;

public class PutDataRequest {
    private final String mPath;

    PutDataRequest(String path) {
        mPath = path;
    }

    String getPath() {
        return mPath;
    }
}
