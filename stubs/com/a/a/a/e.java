/*
 * Stand-in for the first Wi-Fi provisioning library's searcher.
 */
package com.a.a.a;

import java.util.List;

public interface e {

    /** Sends the credentials and collects the answers of up to count devices (0 or less: until the time-out). */
    List<d_2> a(int count);

    /** Interrupts a running search. */
    void a();
}
