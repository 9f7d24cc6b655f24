// Stand-in for the phone's own UI API (com.nokia.mid.ui), which no registry serves; only what the game calls.
package com.nokia.mid.ui;

/**
 * The phone's vibration motor; this stand-in reports each request on the console.
 */
public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
        System.out.println("Vibra: frequency " + frequency + ", " + duration + " ms");
    }
}
