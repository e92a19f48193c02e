/*
 * Gets phone-state and storage permissions, starts the push service through PushManager, then
 * builds a MainActivity intent carrying a push client id. The id comes from GlobalPrefs or,
 * failing that, from the first non-blank id SingleIntentService delivers. An UpdateManager check
 * runs once the id is known, and its onUpdateSkipped listener calls navigateNext. navigateNext
 * shows the guide fragment on first launch or starts MainActivity and finishes. A denial offers
 * the app settings, from where permissions are checked again; declining exits the process.
 */
package com.talvinor.dcloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.talvinor.dcloud.DcloudApplication;
import com.talvinor.dcloud.prefs.GlobalPrefs;
import com.talvinor.dcloud.util.Logger;
import com.talvinor.dcloud.util.PermissionConstants;
import com.talvinor.dcloud.util.StringUtil;
import com.talvinor.dcloud.util.UpdateManager;
import com.talvinor.dcloud.fragment.Fm_Guide;
import com.talvinor.dcloud.service.SingleIntentService;
import com.talvinor.dcloud.service.SinglePushService;
import com.yangshizhijia.oneapply.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.h;

import java.util.List;

public class SplashActivity extends AppCompatActivity {


	/**
	 * Null until a client id is known; navigateNext starts nothing without it.
	 */
	private Intent launchIntent;


	private void initPushAndNavigate() {
		PushManager.getInstance().initialize(this.getApplicationContext(), SinglePushService.class);
        // An empty default means no stored id, which sends the flow to the service callback below.
        String localClientId = GlobalPrefs.getInstance().getString("clientId", "");
        if (!StringUtil.isBlank(localClientId)) {
            launchIntent = new Intent(this, MainActivity.class);
            launchIntent.putExtra("clientId", localClientId);
            // With a stored id the update check starts at once; its listener is the only path on
            // to navigateNext.
            UpdateManager.getInstance().setListener(new UpdateManager.UpdateCheckListener() {
                @Override
                public void onUpdateSkipped() {
                    navigateNext();
                }
            }).checkUpdate();

        } else {
            SingleIntentService.setClientIdCallback(new SingleIntentService.ClientIdCallback() {
                @Override
                public void onClientId(String clientId) {
                    // Blank ids are ignored and leave the callback registered; the first usable
                    // one unregisters it so the update check starts only once.
                    if (!StringUtil.isBlank(clientId)) {
                        SingleIntentService.setClientIdCallback(null);
                        launchIntent = new Intent(SplashActivity.this, MainActivity.class);
                        launchIntent.putExtra("clientId", clientId);
                        UpdateManager.getInstance().setListener(new UpdateManager.UpdateCheckListener() {
                            @Override
                            public void onUpdateSkipped() {
                                navigateNext();
                            }
                        }).checkUpdate();
                    }
                }
            });
        }
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), SingleIntentService.class);
	}


    private void navigateNext() {
        boolean hasGuide = GlobalPrefs.getInstance().getBoolean("has_guide", false);
        // has_guide false means first run, which shows the guide in place of MainActivity.
        if (!hasGuide){
            showGuide();
        }else{
            if (launchIntent!=null) {
                startActivity(launchIntent);
                // Finishing keeps back navigation from returning to this screen.
                finish();
            }
        }
    }

    private void showGuide() {
        // The flag is saved before the fragment is shown, so an interrupted guide does not appear
        // on the next launch.
        GlobalPrefs.getInstance().putBoolean("has_guide", true);
        Fm_Guide guideFm = new Fm_Guide();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.a(R.id.content_frame, guideFm);
        ft.c();
    }


    /**
     * Both groups must be held; if either is missing both are requested, and the first action
     * continues to initPushAndNavigate.
     */
    private void checkPermissions() {
        if (!AndPermission.hasPermissions(this, PermissionConstants.PermissionGroups.PHONE_STATE_PERMISSIONS, PermissionConstants.PermissionGroups.STORAGE_PERMISSIONS)) {
            AndPermission.with(this)
                    .a().a(PermissionConstants.PermissionGroups.PHONE_STATE_PERMISSIONS, PermissionConstants.PermissionGroups.STORAGE_PERMISSIONS).a(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    initPushAndNavigate();
                }
            }).b(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    Logger.warn("permission_bbbb", "onDenied");
                    List<String> permissionNames = Permission.transformText(SplashActivity.this, data);
                    // Names are joined with quote, separator, quote, so two names A and B read
                    // "A"、"B" inside the message.
                    String message = "我们需要的\"" + TextUtils.join("\"、\"", permissionNames) + "\"权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！";
                    if (!isFinishing())
                        new AlertDialog.Builder(SplashActivity.this)
                                .a(false)
                                .a("权限申请失败")
                                .b(message)
                                .a("去设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openAppSettings();
                                    }
                                })
                                .b("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                        System.exit(0);
                                    }
                                })
                                .b().show();
                }

            }).i_();
        } else {
            initPushAndNavigate();
        }
    }

    private void openAppSettings() {
        // The h.a callback's a() posts checkPermissions, so permissions are rechecked through the
        // same flow, which can lead back here.
        AndPermission.with(this).a().a().a(new h.a() {
            @Override
            public void a() {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkPermissions();
                    }
                });
            }
        }).b();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guide);
        // Everything after permissions waits for this check.
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        // Clears the static callback so a client id arriving later does not reach this destroyed
        // activity.
        SingleIntentService.setClientIdCallback(null);
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        DcloudApplication.setCurrentActivity(this);
    }
}
