/*
 * Stand-in for the push SDK's PushManager. A push cloud is not rebuilt: once both initialize and
 * registerPushIntentService have run, the device gets its client id (one per install, kept), and
 * sendMessage lets a run or test, as the push server, send a transparent message to a client id.
 * Both reach the registered GTIntentService through its start intent.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private Context context;
    private Class<?> pushService;
    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<?> pushService) {
        this.context = context;
        this.pushService = pushService;
        context.startService(new Intent(context, pushService));
        deliverClientId();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        this.context = context;
        this.intentService = intentService;
        deliverClientId();
    }

    private void deliverClientId() {
        if (pushService != null && intentService != null) {
            context.startService(new Intent(context, intentService).putExtra(GTIntentService.CLIENT_ID, getClientid()));
        }
    }

    private String getClientid() {
        SharedPreferences prefs = context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).commit();
        }
        return clientId;
    }

    /** The push server's part: a transparent message to a client id; false when it is not this device's. */
    public boolean sendMessage(String clientId, byte[] payload) {
        if (intentService == null || !getClientid().equals(clientId)) {
            return false;
        }
        context.startService(new Intent(context, intentService).putExtra(GTIntentService.PAYLOAD, payload));
        return true;
    }
}
