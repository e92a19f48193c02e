/*
 * Stand-in for the second Wi-Fi provisioning library's listener.
 */
package com.hiflying.smartlink;

public interface c {

    /** A device joined. */
    void a(e device);

    /** Linking completed. */
    void b();

    /** Timed out. */
    void ad();
}
