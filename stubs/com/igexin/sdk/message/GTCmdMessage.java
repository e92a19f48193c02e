/*
 * Stand-in for the push SDK's command result type; no push cloud sends one here.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
