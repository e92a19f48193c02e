/*
 * Covers the page's QR request: with camera permission the scan activity starts and its result
 * reaches the page as receiveQRcode; without it a permission bridge asks first, and a refusal
 * offers the app's settings. Scans read a PNG written by ZXing instead of a camera frame.
 */
package com.talvinor.dcloud;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talvinor.dcloud.activity.MainActivity;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class QrTest extends AppTest {

    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    /**
     * Calls the bridge method that the page uses to ask for a scan.
     */
    private static void ask(MainActivity main) {
        ((MainActivity.JsBridge) webOf(main).getJavascriptInterface("android")).requestQRcode();
    }

    /** Runs the permission bridge that main has just started. */
    private static Activity bridge(MainActivity main) {
        // Asserts that main started the permission bridge, then runs it through setup, where it
        // requests its permissions.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    /** Scans a frame holding text (none when null) and returns the scripts run in the page. */
    private static List<String> scan(MainActivity main, String text) throws Exception {
        File png = File.createTempFile("frame", ".png");
        png.deleteOnExit();
        // A blank 200 by 200 matrix holds no code, giving a frame in which nothing is found.
        BitMatrix bits = text == null ? new BitMatrix(200) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        MatrixToImageWriter.writeToPath(bits, "png", png.toPath());
        // CaptureActivity reads its frame from this static path, so it must be set before the
        // capture activity is built.
        CaptureActivity.frameFile = png.getPath();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        // The capture's result code and intent are handed back to main as if the scan screen had
        // returned.
        shadowOf(main).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return scripts(webOf(main));
    }

    @Test
    public void scannedCodeGoesToThePage() throws Exception {
        grant(CAMERA);
        MainActivity main = openMain("cid");
        ask(main);
        assertEquals(Arrays.asList("javascript:receiveQRcode(\"hello-123\")"), scan(main, "hello-123"));
        ask(main);
        // A frame with no code sends no script to the page.
        assertEquals(Arrays.asList(), scan(main, null));
    }

    @Test
    public void cameraIsAskedForAndRefusalOffersSettings() throws Exception {
        MainActivity main = openMain("cid");
        ask(main);
        Activity bridge = bridge(main);
        assertEquals(Arrays.asList(CAMERA), Arrays.asList(shadowOf(bridge).getLastRequestedPermission().requestedPermissions));
        shadowOf(bridge).clearNextStartedActivities();
        bridge.onRequestPermissionsResult(1, CAMERA, new int[] {PERMISSION_DENIED});
        // After a refusal main starts no scan; a dialog offers to leave or to open settings.
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请失败", shadowOf(dialog).getTitle());
        assertEquals("暂不", dialog.getButton(BUTTON_NEGATIVE).getText());
        assertEquals("去设置", dialog.getButton(BUTTON_POSITIVE).getText());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping settings goes through a new permission bridge, which starts this package's
        // app-details screen for a result.
        Intent details = shadowOf(bridge(main)).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());

        ask(main);
        bridge = bridge(main);
        // Granting before answering keeps the shadow's permission state in step with the granted
        // result, so the scan can start.
        grant(CAMERA);
        bridge.onRequestPermissionsResult(1, CAMERA, new int[] {PERMISSION_GRANTED});
        assertEquals(Arrays.asList("javascript:receiveQRcode(\"ok\")"), scan(main, "ok"));
    }
}
