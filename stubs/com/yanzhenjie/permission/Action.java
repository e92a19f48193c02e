/*
 * Stand-in for AndPermission's Action: what runs with the granted or refused permissions.
 */
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
