/*
 * Hosts a DcloudWebView opened on the configured server's welcome page and exposes JsBridge to its
 * scripts as "android" for device Wi-Fi provisioning and QR scanning. Every reply to the page is a
 * javascript: string queued by runScript and run by uiHandler on the UI thread. A Wi-Fi receiver,
 * registered after each page load, keeps ssid, bssid and is5GHz current for connectDevice.
 * connectDevice then starts a SearchTask for devType "0" or a new smartLinker for "1". Push
 * commands and file-chooser requests are routed through here too.
 */
package com.talvinor.dcloud.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.a.a.a.d.d;
import com.hiflying.smartlink.c;
import com.hiflying.smartlink.e;
import com.talvinor.dcloud.DcloudApplication;
import com.talvinor.dcloud.config.ServerConfig;
import com.talvinor.dcloud.util.Logger;
import com.talvinor.dcloud.util.PermissionConstants;
import com.talvinor.dcloud.util.ToastUtil;
import com.talvinor.dcloud.service.SingleIntentService;
import com.talvinor.dcloud.widget.DcloudWebView;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Passed to smartLinker.a when a link starts; the c overrides ad, b and a at the end run their
 * work through a Handler.
 */
public class MainActivity extends AppCompatActivity implements c {

    /**
     * Holds the activity only through a WeakReference.
     */
    @SuppressWarnings("unused")
    private static class SearchTask extends AsyncTask<byte[],Integer,List<com.a.a.a.d_2>> {
        private final Object lock = new Object();
        private com.a.a.a.e searcher;
        private WeakReference<MainActivity> activityRef;
        private AlertDialog resultDialog;


        SearchTask(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * params must come in the order connectDevice passes them: ssid, bssid, password, tid.
         */
        protected List<com.a.a.a.d_2> searchDevices(byte[]... params) {
            MainActivity activity = activityRef.get();
            int preTid;
            synchronized (lock) {
                byte[] ssidBytes = params[0];
                byte[] bssidBytes = params[1];
                byte[] passwordBytes = params[2];
                byte[] preTidBytes = params[3];
                // An empty tid gives -1; otherwise it must be decimal text, e.g. "42" gives 42, or
                // parseInt throws.
                preTid = preTidBytes.length == 0 ? -1 : Integer.parseInt(new String(preTidBytes));
                Context applicationContext = activity.getApplicationContext();
                searcher = new com.a.a.a.b_2(ssidBytes, bssidBytes, passwordBytes, null, applicationContext);
            }
            // Runs outside the lock; showResults treats a null list as a failed connection.
            return searcher.a(preTid);
        }

        /**
         * Used when connectDevice replaces this task and from onDestroy; cancel(true) keeps
         * onPostExecute, and so showResults, from running later.
         */
        void cancelSearch(){
            cancel(true);
            if (resultDialog != null)
                resultDialog.dismiss();
            if (searcher != null) {
                searcher.a();
            }

        }

        protected void showResults(List<com.a.a.a.d_2> deviceResults) {
            MainActivity activity = activityRef.get();
            // Shown only on the null-result and overflow paths below; otherwise it is built but
            // never displayed.
            resultDialog = new AlertDialog.Builder(activity).a(android.R.string.ok,null).b();
            resultDialog.setCanceledOnTouchOutside(false);

            // This return skips clearing activity.searchTask, so the finished task stays
            // referenced until the next connectDevice or onDestroy cancels it.
            if (deviceResults == null) {
                resultDialog.a("设备连接失败，请稍后重试");
                resultDialog.show();
                return;
            }
            com.a.a.a.d_2 firstDevice = deviceResults.get(0);
            // Only the first result picks the branch: c() true reports nothing, a() true forwards
            // results to the page, otherwise the page gets connectFailed.
            if (firstDevice.c()) {
                // nothing to report
            } else if (firstDevice.a()) {
                int displayNum = 0;
                String formatData;
                for (com.a.a.a.d_2 deviceResult : deviceResults) {
                    activity.notifyConnectInfo(deviceResult.b(), deviceResult.d().getHostAddress());
                    displayNum++;
                    if (displayNum >= 5) {
                        break;
                    }
                }
                // Example: 7 results send 5 connectInfo calls and leave 2, so the dialog reports 2
                // unshown; with 5 or fewer no dialog appears.
                int otherResultNum = deviceResults.size() - displayNum;
                if (otherResultNum > 0) {
                    formatData = "还有" + otherResultNum + "个结果没有展示";
                    resultDialog.a(formatData);
                    resultDialog.show();
                }
            } else {
                activity.notifyConnectFailed();
            }
            // Cleared so the next connectDevice does not cancel an already finished task.
            activity.searchTask = null;
        }

        @Override
        protected List<com.a.a.a.d_2> doInBackground(byte[]... params) {
            return searchDevices(params);
        }

        @Override
        protected void onPostExecute(List<com.a.a.a.d_2> deviceResults) {
            showResults(deviceResults);
        }
    }
	
	 public class JsBridge {
		 /**
		  * Checks run in order and only the first failure is toasted: empty devType, a trimmed
		  * password under 8 characters, no known SSID, then a 5 GHz network.
		  */
		 @JavascriptInterface
         public void connectDevice(String wifiPwd, String authInfo, String devType) {
			 if (TextUtils.isEmpty(devType)) {
                 ToastUtil.show("devType is Empty!");
                 return;
             }
			 
			 if (wifiPwd == null || wifiPwd.trim().length() < 8) {
				 ToastUtil.show("请检查您输入的wifi密码");
			 }else if(ssid == null){
				 ToastUtil.show("请先连接wifi");
			 }else if (is5GHz) {
				 ToastUtil.show("设备不支持5G Wifi");
			 }else{
				 switch (devType) {
				 	case "0":
				 			byte[] ssidBytes = com.a.a.a.d.a.a(ssid.trim());
				 			byte[] passwordBytes = com.a.a.a.d.a.a(wifiPwd.trim());
				 			byte[] bssidBytes = d.a(bssid.trim());
				 			byte[] tidBytes = authInfo.trim().getBytes();

				 			if (searchTask != null) {
				 				searchTask.cancelSearch();
				 			}
				 			
				 			searchTask = new SearchTask(MainActivity.this);
				 			// This argument order is the one searchDevices reads back from params.
				 			searchTask.execute(ssidBytes,bssidBytes,passwordBytes,tidBytes);
				 		break;
				 	case "1":
				 		try {
                             // Any earlier linker gets the same a((c) null) and e() teardown used
                             // in onDestroy before a new one replaces it.
                             if (smartLinker != null) {
                                 smartLinker.a((c) null);
                                 smartLinker.e();
                             }
                             smartLinker = com.hiflying.smartlink.v7.a.h();
                             ((com.hiflying.smartlink.v7.a) smartLinker).b(2);
                             smartLinker.a(30000);
                             smartLinker.a(MainActivity.this);
                             smartLinker.a(getApplicationContext(), wifiPwd.trim(), ssid.trim());
                         } catch (Exception e) {
							 notifyConnectFailed();
                             e.printStackTrace();
                         }
				 		break;
						default:
							ToastUtil.show("devType is Error!");
							break;
				 }
			 }
         }

         @JavascriptInterface
         public void requestQRcode() {
             startQrScan();
         }
	}
	
	
	private final int fileChooserRequestCode = 0;
	private final int qrRequestCode = 1;

	private DcloudWebView webView;
	private String deviceId;
	private String deviceHostAddress;
	/**
	 * Built on the UI thread along with the activity, so its messages run there whichever thread
	 * queued them.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String cmdString = (String) msg.obj;
				// From KitKat on the script is evaluated and its result logged; older releases
				// load it as a javascript: URL.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Logger.warn("callH5: " + cmdString);
					webView.evaluateJavascript(cmdString, new ValueCallback<String>() {
                                public void logValue(String s) {
                                    Logger.warn("onReceiveValue:" + s);
                                }

                                @Override
                                public void onReceiveValue(String value) {
                                    logValue(value);
                                }
                            });
				} else {
					webView.loadUrl(cmdString);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set when the web view asks for a file and cleared once onActivityResult answers it.
	 */
	private ValueCallback filePathCallback;
	private long lastBackPressTime;

	/**
	 * Only NETWORK_STATE_CHANGED_ACTION is handled; an intent without EXTRA_WIFI_INFO yields null,
	 * which handleWifiInfo treats as a disconnect.
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equalsIgnoreCase(action)) {
				WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
				handleWifiInfo(wifiInfo);
			}
		}
	};
	private String ssid;
	private String bssid;
	/**
	 * Updated only from Lollipop on; a disconnect leaves its last value, and on older releases it
	 * stays false.
	 */
	private boolean is5GHz;
	private SearchTask searchTask;
	/**
	 * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
	 * registered.
	 */
	private boolean wifiReceiverRegistered;
	protected com.hiflying.smartlink.b smartLinker;

	private void handleWifiInfo(WifiInfo wifiInfo) {
		if (wifiInfo == null) {
			ssid = null;
			bssid = null;
			ToastUtil.show("WIFI断开或改变了");
			pushWifiInfo("","");
		}else{
			ssid = wifiInfo.getSSID();
			// getSSID wraps a UTF-8 name in double quotes, so "\"Home\"" becomes Home; an unquoted
			// name is kept.
			if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
	    	    ssid = ssid.substring(1, ssid.length() - 1);
	    	}
			bssid = wifiInfo.getBSSID();
			pushWifiInfo(ssid,bssid);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				int frequency = wifiInfo.getFrequency();
				// MHz values strictly between 4900 and 5900 count as 5 GHz: 5180 sets is5GHz, 2437
				// clears it.
				if (frequency > 4900 && frequency < 5900) {
						is5GHz = true;
				} else {
						is5GHz = false;
				}
			}
		}
	}
	
	private void runScript(String script){
        uiHandler.sendMessage(uiHandler.obtainMessage(0, script));
    }

	// Escapes text for use inside a double-quoted JavaScript string literal.
	private static String escapeJs(String value) {
		// A null input returns null, which the callers' concatenation turns into the text null
		// inside the quotes.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so those added for quotes and line breaks are not doubled
		// again; e.g. a"b becomes a\"b, not a\\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	private void pushWifiInfo(String ssid,String bssid){
		runScript("javascript:updateWifiInfo(\"" + escapeJs(ssid) + "\",\"" + escapeJs(bssid) +"\")");
	}
	
	/**
	 * Null unless the result is RESULT_OK with an intent; ClipData yields one Uri per item, but a
	 * non-null data string replaces that array with its single Uri.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Uri[] parseChooserResult(int resultCode,Intent intent){
            Uri[] results = null;

            if (resultCode == Activity.RESULT_OK) {
                if (intent == null) {
                } else {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
            return results;
    }

    private void notifyCmd(String cmdData) {

		String script = "javascript:onReceiveCmd(\"" + escapeJs(cmdData) + "\")";
		runScript(script);
	}

	private void notifyConnectInfo(String deviceId,String hostAddress){
		runScript("javascript:connectInfo(\"" + escapeJs(deviceId) + "\",\"" + escapeJs(hostAddress) + "\")");
	}

	private void notifyQrCode(String code){
		runScript("javascript:receiveQRcode(\"" + escapeJs(code) + "\")");
	}


	/**
	 * Any exception from opening or configuring the camera means unavailable; an opened camera is
	 * released either way.
	 */
	public static boolean isCameraAvailable() {
		boolean isAvailable = true;
		Camera camera = null;

		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			camera.setParameters(parameters);
		} catch (Exception e) {
			isAvailable = false;
		}
		if (camera != null) {
			camera.release();
		}
		return isAvailable;
	}
	private void notifyConnectFailed() {
		runScript("javascript:connectFailed()");
	}
	
	/**
	 * Shown when the camera probe fails or the camera permission was denied for good.
	 */
	private void showCameraPermissionDialog(){
		new AlertDialog.Builder(MainActivity.this)
			.a(false)
			.a("权限申请失败")
			.b("未取得您的相机使用权限，请您到设置页面手动授权。")
			.a("去设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AndPermission.with(MainActivity.this).a().a().b();
				}
			})
			.b("暂不", null)
			.b().show();
	}

	/**
	 * Below Android M a camera probe runs before CaptureActivity starts; the result returns to
	 * onActivityResult under qrRequestCode.
	 */
	private void startQrScan() {
		if(AndPermission.hasPermissions(this,PermissionConstants.PermissionGroups.CAMERA_PERMISSIONS)){
			Intent intent = null;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
				if (isCameraAvailable()) 
					intent = new Intent(MainActivity.this, CaptureActivity.class);
				else{
					showCameraPermissionDialog();
					return;
				}
			}else  
				intent = new Intent(MainActivity.this,CaptureActivity.class);
			startActivityForResult(intent, qrRequestCode);
		}else{
			AndPermission.with(this)
            .a().a(Permission.Group.b).a(new Action<List<String>>(){
                @Override
                public void onAction(List<String> data) {
                	Intent intent = null;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
						if (isCameraAvailable()) 
							intent = new Intent(MainActivity.this, CaptureActivity.class);
						else{
							showCameraPermissionDialog();
							return;
						}
					}else  
						intent = new Intent(MainActivity.this,CaptureActivity.class);
					startActivityForResult(intent, qrRequestCode);
                   
                }
            }).b(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    // Only a permanent denial opens the settings dialog; after a plain denial the
                    // page may call requestQRcode again.
                    if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, data))
                        showCameraPermissionDialog();
                }
            }).i_();
		}
	}

	/**
	 * onPageFinished calls this after each page load, so an earlier registration is removed first
	 * and the receiver is never registered twice.
	 */
	private void registerWifiReceiver() {
		if (wifiReceiverRegistered)
			unregisterReceiver(wifiReceiver);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, intentFilter);
		wifiReceiverRegistered = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == fileChooserRequestCode) {
			if (filePathCallback == null) {
                return;
            }
			Uri fileUri = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
			Uri[] results = parseChooserResult(resultCode,data);
            // The array from parseChooserResult wins when present; otherwise the callback gets the
            // data Uri or null.
            filePathCallback.onReceiveValue(results == null ? fileUri : results);
            filePathCallback = null;
		}else if(requestCode == qrRequestCode){
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    notifyQrCode(result);
                }
			}
		}
	}

	/**
	 * Goes back in web history unless on Login.html or Index.html; there, or with no history, two
	 * presses within 2000 ms exit. Example: presses at 0 and 1500 ms exit, while presses at 0 and
	 * 2500 ms each show the prompt.
	 */
	@Override
	public void onBackPressed() {
		String url = TextUtils.isEmpty(webView.getUrl()) ? "" : webView.getUrl();
		Logger.warn("Dcloud_url", "url=>" + webView.getUrl());
		if (webView.canGoBack() && !url.contains("Login.html") && !url.contains("Index.html")) {
			webView.goBack();
		} else {
			long now = System.currentTimeMillis();
			if (now - lastBackPressTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				lastBackPressTime = now;
			} else {
				finish();
				System.exit(0);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new DcloudWebView(this);
		setContentView(webView);
		Intent intent = getIntent();
		String clientId = intent.getStringExtra("clientId");

		// The clientId extra from SplashActivity goes into the query string; a missing extra
		// appears as clientid=null.
		webView.loadUrl(ServerConfig.webServer + "/welcome.html?clientid="+clientId);
		webView.addJavascriptInterface(new JsBridge(), "android");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageCommitVisible(WebView view, String url) {
				super.onPageCommitVisible(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				registerWifiReceiver();


			}
		});

		// The static callback is removed in onDestroy; each push command reaches the page as
		// onReceiveCmd.
		SingleIntentService.setMessageCallback(new SingleIntentService.MessageCallback() {
            @Override
            public void onMessage(String cmdMessage) {
                notifyCmd(cmdMessage);
            }
        });
		webView.setOnShowFileChooser(new DcloudWebView.FileChooserListener() {
            @Override
            public void onFileChooser(ValueCallback uploadFile) {
                filePathCallback = uploadFile;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "Image Chooser"), fileChooserRequestCode);
            }
        });

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SingleIntentService.setMessageCallback(null);
		if (smartLinker != null) {
			smartLinker.a((c) null);
			smartLinker.e();
			smartLinker = null;
		}
		if (searchTask != null) {
			searchTask.cancelSearch();
		}
		if (wifiReceiverRegistered)
			unregisterReceiver(wifiReceiver);
		webView.clearCache();
		webView.destroy();
		webView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		DcloudApplication.setCurrentActivity(this);
	}

    /**
     * Failure path: the page gets connectFailed, any stored device is dropped and the linker is
     * torn down.
     */
    @Override
    public void ad() {
		// new Handler() binds to the calling thread's Looper and throws if that thread has none.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				notifyConnectFailed();
                deviceId = null;
                deviceHostAddress = null;

                if (smartLinker != null) {
                    smartLinker.a((c) null);
                    smartLinker.e();
                    smartLinker = null;
                }
			}
		});
    }

    /**
     * Reports the device stored by a(e) when both fields are non-empty, otherwise connectFailed;
     * both fields are then cleared and the linker torn down.
     */
    @Override
    public void b() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				
				if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceHostAddress)) {
					notifyConnectInfo(deviceId, deviceHostAddress);
				} else {
					notifyConnectFailed();
				}
				deviceId = null;
                deviceHostAddress = null;

                if (smartLinker != null) {
                    smartLinker.a((c) null);
                    smartLinker.e();
                    smartLinker = null;
                }
			}
		});
    }

    /**
     * Only stores result.a() and result.c(); b() reports them, and when both run on one thread a's
     * runnable runs first on the shared Looper.
     */
    @Override
    public void a(final e result) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
                deviceId = result.a();
                deviceHostAddress = result.c();
			}
		});
    }
}
