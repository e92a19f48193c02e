/*
 * Stand-in for the first Wi-Fi provisioning library's byte helper: a string's bytes.
 */
package com.a.a.a.d;

import java.nio.charset.StandardCharsets;

public class a {

    public static byte[] a(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
