/*
 * Stand-in for the first Wi-Fi provisioning library's BSSID helper: "aa:bb:cc:dd:ee:ff" as 6 bytes.
 */
package com.a.a.a.d;

public class d {

    public static byte[] a(String bssid) {
        String[] parts = bssid.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
