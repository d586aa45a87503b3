package com.mellatix.dynamicqrcode.bluetooth;

/**
 * Holds package-private string and integer constants for the bluetooth package. The three strings
 * are used as identifiers (intent action, notification channel, activity class name), and the
 * integer is a foreground-service notification ID.
 */
class Constants {

    private Constants() {}

    final static String INTENT_ACTION_DISCONNECT = "com.easovation.customerfacingqrdisplay_image.Disconnect";
    final static String NOTIFICATION_CHANNEL = "com.easovation.customerfacingqrdisplay_image.Channel";
    final static String INTENT_CLASS_MAIN_ACTIVITY = "com.easovation.customerfacingqrdisplay_image.MainActivity";

    final static int NOTIFY_MANAGER_START_FOREGROUND_SERVICE = 1001;

}
