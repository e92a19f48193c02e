/*
 * Robolectric tests of the update check that SplashActivity runs on launch. Each test starts one
 * or more UpdateServer instances that announce a release, points ServerConfig.updateServer at one,
 * launches the splash, and then uses idleUntil to wait for a dialog or for the splash to go on or
 * finish. Dialogs are found through ShadowDialog and their buttons are clicked by view id. Every
 * server a test starts is kept in servers and closed after that test.
 */
package com.talvinor.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talvinor.dcloud.activity.SplashActivity;
import com.talvinor.dcloud.config.ServerConfig;
import com.talvinor.dcloud.prefs.GlobalPrefs;
import com.talvinor.dcloud.ui.DownloadProgressDialog;
import com.talvinor.dcloud.ui.UpdateAppDialog;
import com.yangshizhijia.oneapply.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import standin.UpdateServer;

public class UpdateTest extends AppTest {

    /**
     * 3 * 1024 * 1024 / 2 = 1,572,864 bytes, which the progress dialog is expected to show as 1.5M
     * for both the current and the total size.
     */
    private static final byte[] APK = new byte[3 * 1024 * 1024 / 2];
    /**
     * A test may start several servers, one per launch, so each is kept here for closeServers.
     */
    private final List<UpdateServer> servers = new ArrayList<UpdateServer>();

    @After
    public void closeServers() {
        for (UpdateServer server : servers) {
            server.close();
        }
    }

    // Each launch is a first run, so going on shows the guide.
    private SplashActivity launchAt(String updateServer) throws Exception {
        ServerConfig.updateServer = updateServer;
        GlobalPrefs.getInstance().putBoolean("has_guide", false);
        return launch();
    }

    private SplashActivity release(String version, String needed) throws Exception {
        // The reason holds a backslash followed by n, not a line break, yet the dialog is expected
        // to show a line break. The needed flag decides the close button: "1" labels it 关闭 and
        // closing finishes the splash, while "0" labels it 暂不升级 and the splash goes on.
        UpdateServer server = new UpdateServer(version, "dcloud_1.1.apk", "修复问题\\n提升速度", needed, APK);
        servers.add(server);
        return launchAt(server.url());
    }

    private static File saved() {
        // Storage is marked mounted before its directory is read, and the download is expected as
        // dcloud_release.apk in that directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return new File(Environment.getExternalStorageDirectory(), "dcloud_release.apk");
    }

    private static <T extends Dialog> T shown(Class<T> type) throws InterruptedException {
        // Checking isShowing as well as the type stops a dialog that was already dismissed, but is
        // still the latest, from passing.
        idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String progress(int id) {
        // Takes the last DownloadProgressDialog shown, because a later alert may be the latest
        // dialog by now; get throws if none was shown.
        return text(ShadowDialog.getShownDialogs().stream().filter(DownloadProgressDialog.class::isInstance).reduce((a, b) -> b).get(), id);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static void goesOn(SplashActivity splash) throws InterruptedException {
        idleUntil(() -> splash.findViewById(R.id.lead_viewpager) != null);
    }

    @Test
    public void newerReleaseAsksAndCloseGoesOnOrFinishes() throws Exception {
        // A release of version 1.0 shows no dialog, and the splash goes on to the guide.
        goesOn(release("1.0", "0"));

        SplashActivity splash = release("1.1", "0");
        UpdateAppDialog dialog = shown(UpdateAppDialog.class);
        assertEquals("新版本：1.1", text(dialog, R.id.tv_update_version));
        assertEquals("修复问题\n提升速度", text(dialog, R.id.tv_update_reason));
        assertEquals("暂不升级", text(dialog, R.id.btn_close));
        click(dialog, R.id.btn_close);
        goesOn(splash);

        SplashActivity forced = release("1.1", "1");
        dialog = shown(UpdateAppDialog.class);
        assertEquals("关闭", text(dialog, R.id.btn_close));
        click(dialog, R.id.btn_close);
        assertTrue(forced.isFinishing());
    }

    @Test
    public void updateDownloadsAndStartsInstaller() throws Exception {
        File saved = saved();
        // The device's report: the installed app and the saved file share package and signature.
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[] {new Signature("0102030405")};
        var pm = shadowOf(app.getPackageManager());
        // The installed package gets the same signatures as the archive, so the check on the saved
        // file finds them equal.
        pm.getInternalMutablePackageInfo(archive.packageName).signatures = archive.signatures;
        pm.setPackageArchiveInfo(saved.getPath(), archive);

        SplashActivity splash = release("1.1", "0");
        click(shown(UpdateAppDialog.class), R.id.btn_update);
        // The splash is expected to finish once the download is complete and the installer has
        // been started.
        idleUntil(splash::isFinishing);
        assertEquals("100%", progress(R.id.updateview_percentages));
        assertEquals("1.5M", progress(R.id.updateview_currentNum));
        assertEquals("1.5M", progress(R.id.updateview_totalNum));
        Intent installer = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(saved.getPath(), installer.getData().getPath());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void failuresOfferRetryOrGoOn() throws Exception {
        // Robolectric reads no package from the saved file, so it fails the check.
        File saved = saved();
        SplashActivity forced = release("1.1", "1");
        click(shown(UpdateAppDialog.class), R.id.btn_update);
        AlertDialog failed = shown(AlertDialog.class);
        assertEquals("100%", progress(R.id.updateview_percentages));
        // The file that failed the check is expected to be gone.
        assertFalse(saved.exists());
        assertEquals("下载安装文件失败，请检查手机网络是否正常。", text(failed, android.R.id.message));
        assertEquals("继续下载", text(failed, android.R.id.button1));
        assertEquals("取消", text(failed, android.R.id.button2));
        // 继续下载 retries the download, which fails the same way and shows a new alert; the wait
        // makes sure the next lookup does not find the old one.
        click(failed, android.R.id.button1);
        idleUntil(() -> ShadowDialog.getLatestDialog() != failed);
        click(shown(AlertDialog.class), android.R.id.button2);
        idleUntil(forced::isFinishing);

        SplashActivity splash = release("1.1", "0");
        click(shown(UpdateAppDialog.class), R.id.btn_update);
        // For an optional release, 取消 lets the splash go on.
        click(shown(AlertDialog.class), android.R.id.button2);
        goesOn(splash);

        // An update server that cannot be reached also lets the splash go on.
        goesOn(launchAt("http://127.0.0.1:1"));

        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", exchange -> {
            // 17 is the byte length of the HTML answer written below.
            exchange.sendResponseHeaders(200, 17);
            exchange.getResponseBody().write("<html>busy</html>".getBytes());
            exchange.close();
        });
        html.start();
        // A server that answers with a web page instead of a release also lets the splash go on.
        goesOn(launchAt("http://127.0.0.1:" + html.getAddress().getPort()));
        html.stop(0);
    }
}
