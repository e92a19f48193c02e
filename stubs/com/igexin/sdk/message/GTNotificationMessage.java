/*
 * Stand-in for the push SDK's notification message type; no push cloud sends one here.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
