/*
 * Shared texts for the flat info line, which MainLogic shows when Bluetooth is off or Bluetooth
 * Low Energy cannot be used.
 */
package com.evbelix.business;

public class Messages {
    public static String NO_BLE = "It seems that your operating system doesn't allow to use Bluetooth Low Energy.\n" +
            "Try to update to Lollipop or try with a different device";
    public static String BLUETOOTH_OFF = "This app uses Bluetooth Low Energy technology to find nearby devices. To use it enable Bluetooth first";
}
