/*
 * Stand-in for the second Wi-Fi provisioning library's linker.
 */
package com.hiflying.smartlink;

import android.content.Context;

public interface b {

    /** Sets the listener. */
    void a(c listener);

    /** Sets the time-out in ms. */
    void a(int timeout);

    /** Starts sending the credentials. */
    void a(Context context, String password, String ssid) throws Exception;

    /** Stops. */
    void e();
}
