/*
 * Follows the splash through its permission prompt and into the push service: a granted prompt
 * leads to the guide pager, a refusal shows a dialog that quits or opens settings, and the client
 * id from the push service is stored and used to route pushed messages to the page.
 */
package com.talvinor.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.talvinor.dcloud.activity.MainActivity;
import com.talvinor.dcloud.activity.SplashActivity;
import com.talvinor.dcloud.prefs.GlobalPrefs;
import com.yangshizhijia.oneapply.R;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xutils.x;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SplashTest extends AppTest {

    /** Runs the permission bridge that the splash started, and answers its prompt. */
    private PermissionActivity answerPrompt(SplashActivity splash, boolean grant) {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        PermissionActivity bridge = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        String[] asked = shadowOf(bridge).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(SPLASH_PERMISSIONS), Arrays.asList(asked));
        if (grant) {
            grant(asked);
        }
        // The request code is read back from the bridge instead of assumed; the results are all
        // zeros, PERMISSION_GRANTED, whether or not grant ran, yet grant=false still leads to the
        // refusal dialog.
        bridge.onRequestPermissionsResult(shadowOf(bridge).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        shadowOf(bridge).clearNextStartedActivities();
        return bridge;
    }

    @Test
    public void launchInitsLibrariesAndAsksForPhoneStateAndStorage() throws Exception {
        // x.app() returning DcloudApplication shows the application initialized xUtils with itself
        // at start.
        assertTrue(x.app() instanceof DcloudApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The bridge finishes once answered, before services are run and the looper idled.
        assertTrue(answerPrompt(splash, true).isFinishing());
        runStartedServices();
        idleUntil(() -> splash.findViewById(R.id.lead_viewpager) != null);
    }

    @Test
    public void refusedPromptNamesThePermissionsAndCancelQuits() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        answerPrompt(splash, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请失败", shadowOf(dialog).getTitle());
        // The message names the refused permission groups by their labels, quoted and joined by a
        // list separator.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("\"电话\"、\"存储\""));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The exit after cancel is posted, so it happens only when the looper idles inside quits.
        assertTrue(quits(AppTest::idle));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void settingsFromTheRefusalChecksAgainOnReturn() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        answerPrompt(splash, false);
        // The positive button leads, after idling, to a new permission bridge that opens this
        // package's app-details settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        PermissionActivity bridge = Robolectric.buildActivity(PermissionActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Intent settings = shadowOf(bridge).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        grant(SPLASH_PERMISSIONS);
        // Granting before the settings screen returns lets the check on return pass, so the splash
        // goes on to the guide.
        shadowOf(bridge).receiveResult(settings, 0, null);
        idle();
        runStartedServices();
        idleUntil(() -> splash.findViewById(R.id.lead_viewpager) != null);
    }

    @Test
    public void pushClientIdIsStoredAndTheSplashGoesOn() throws Exception {
        final SplashActivity splash = launch();
        idleUntil(() -> splash.findViewById(R.id.lead_viewpager) != null);
        String clientId = GlobalPrefs.getInstance().getString("clientId", "");
        assertFalse(TextUtils.isEmpty(clientId));
        // has_guide is already stored once the guide appears, which is the flag GuideTest sets to
        // skip the guide.
        assertTrue(GlobalPrefs.getInstance().getBoolean("has_guide", false));
    }

    @Test
    public void pushedMessageReachesThePageAsOnReceiveCmd() throws Exception {
        final SplashActivity splash = launch();
        idleUntil(() -> splash.findViewById(R.id.lead_viewpager) != null);
        String clientId = GlobalPrefs.getInstance().getString("clientId", "");
        MainActivity main = openMain(clientId);
        // A message for any other client id is refused, while one for the stored id is accepted.
        assertFalse(PushManager.getInstance().sendMessage("another-device", "x".getBytes(StandardCharsets.UTF_8)));
        assertTrue(PushManager.getInstance().sendMessage(clientId, "open \"door\"".getBytes(StandardCharsets.UTF_8)));
        runStartedServices();
        // Running services delivers the message, with its quotes escaped so the page gets it as
        // one JavaScript string argument.
        assertEquals("javascript:onReceiveCmd(\"open \\\"door\\\"\")", webOf(main).getLastEvaluatedJavascript());
    }
}
