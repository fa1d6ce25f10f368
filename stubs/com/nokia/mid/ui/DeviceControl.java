package com.nokia.mid.ui;

/**
 * Stand-in for the vibra API of Nokia handsets: there is no motor here, so it prints one line with
 * the intensity and the duration.
 */
public class DeviceControl {

  public static void startVibra(int intensity, long duration) {
    System.out.println("startVibra " + intensity + " " + duration);
  }
}
