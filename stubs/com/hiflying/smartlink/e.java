/*
 * Stand-in for the second Wi-Fi provisioning library's linked device.
 */
package com.hiflying.smartlink;

public class e {

    private final String id;
    private final String ip;

    public e(String id, String ip) {
        this.id = id;
        this.ip = ip;
    }

    public String a() {
        return id;
    }

    public String c() {
        return ip;
    }
}
