/*
 * Receives push events from GTIntentService. A non-blank client id is saved in GlobalPrefs under
 * "clientId", and every id, blank or not, is handed to the registered ClientIdCallback.
 * Pass-through message payloads go to the MessageCallback as text, and the other events are
 * ignored. Both callbacks are static fields, so each holds one listener for the whole process; a
 * later setter call replaces it and null clears it.
 */
package com.talvinor.dcloud.service;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.talvinor.dcloud.prefs.GlobalPrefs;
import com.talvinor.dcloud.util.Logger;
import com.talvinor.dcloud.util.StringUtil;

public class SingleIntentService extends GTIntentService {

	private static MessageCallback messageCallback;
	public static void setMessageCallback(MessageCallback callback) {
		messageCallback = callback;
	}
	public interface MessageCallback {
		public void onMessage(String msg);
	}

	
	private static ClientIdCallback clientIdCallback;
	public static void setClientIdCallback(ClientIdCallback callback) {
		clientIdCallback = callback;
	}
	public interface ClientIdCallback {
		public void onClientId(String clientId);
	}
	
	@Override
	public void onReceiveClientId(Context context, String clientId) {
		Logger.warn("clientid","clientid=>" + clientId);
		// A blank id is not saved, so an id stored earlier survives.
		if (!StringUtil.isBlank(clientId)) 
			GlobalPrefs.getInstance().putString("clientId", clientId);
		
		if (clientIdCallback != null)
			clientIdCallback.onClientId(clientId);
	}

	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
		
	}

	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
		
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}

	//透传消息
	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		
		// The payload bytes are decoded with the platform default charset; with no callback set,
		// the message is dropped.
		if (messageCallback != null)
			messageCallback.onMessage(new String(msg.getPayload()));
		
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		
	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		
	}

}
