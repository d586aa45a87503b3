/*
 * Builds a USB serial prober that recognises just one vendor/product ID pair and drives matching
 * devices with the CDC ACM serial driver.
 */
package com.mellatix.dynamicqrcode;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialProber;

public class CustomProber {
    public static UsbSerialProber getCustomProber() {
        ProbeTable customTable = new ProbeTable();
        customTable.addProduct(0x16D0, 0x087E, CdcAcmSerialDriver.class);
        return new UsbSerialProber(customTable);
    }
}
