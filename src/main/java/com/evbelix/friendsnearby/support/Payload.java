package com.evbelix.friendsnearby.support;

/**
 * A message that arrived on a subscribed path: the path and the message's data.
 */
public class Payload {
  private final String mPath;
  private final byte[] mData;

  public Payload(String path, byte[] data) {
    mPath = path;
    mData = data;
  }

  public String getPath() {
    return mPath;
  }

  public byte[] getData() {
    return mData;
  }
}
