/*
 * Drives the page's connectDevice call against simulated Wi-Fi devices on loopback. Before each
 * test a free UDP port is handed to both libraries, the main page is opened, its load is finished
 * by hand and pending scripts are drained; tests then send Wi-Fi broadcasts and read back the
 * scripts the page received.
 */
package com.talvinor.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.talvinor.dcloud.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.WifiDevice;

public class ProvisionTest extends AppTest {

    private static final String PWD = "secret99";
    private static final String BSSID = "aa:bb:cc:dd:ee:ff";

    private final List<WifiDevice> devices = new ArrayList<WifiDevice>();
    private ActivityController<MainActivity> page;
    private ShadowWebView web;
    private MainActivity.JsBridge bridge;
    private int port;

    @Before
    public void openPage() throws Exception {
        // A datagram socket bound to port 0 gets an unused port from the system; closing it at
        // once frees that port again.
        try (DatagramSocket free = new DatagramSocket()) {
            port = free.getLocalPort();
        }
        // Both libraries and every device created later use this same port.
        com.a.a.a.b_2.port = port;
        com.a.a.a.b_2.timeout = 1500;
        com.hiflying.smartlink.v7.a.port = port;
        page = mainPage("cid");
        web = webOf(page.get());
        // Finishing the load registers the Wi-Fi receiver, and the scripts that follow are drained
        // so each test starts with none pending.
        web.getWebViewClient().onPageFinished(null, web.getLastLoadedUrl());
        bridge = (MainActivity.JsBridge) web.getJavascriptInterface("android");
        scripts(web);
    }

    @After
    public void closeDevices() {
        devices.forEach(WifiDevice::close);
    }

    /**
     * Broadcasts a network change carrying a Wi-Fi info of the given frequency and returns the
     * scripts the page got; 2437 MHz is a 2.4 GHz channel and 5180 MHz a 5 GHz one.
     */
    private List<String> wifi(int frequency) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home"); // getSSID() gives it in quotes, as Android does
        shadowOf(info).setBSSID(BSSID);
        shadowOf(info).setFrequency(frequency);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
        return scripts(web);
    }

    /**
     * Bad input is answered with a toast, and idling lets it post before its text is read.
     */
    private String toast(String pwd, String authInfo, String devType) {
        bridge.connectDevice(pwd, authInfo, devType);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String[] startDevices(int count) throws Exception {
        String[] targets = new String[count];
        for (int i = 0; i < count; i++) {
            // Device i sits on the loopback address ending in i + 2, so the first device is the
            // one at .2 that the expected scripts name.
            targets[i] = "127.0.0." + (i + 2);
            devices.add(new WifiDevice("home", PWD, "ac:cf:23:00:00:0" + i, "dev" + i, targets[i], port));
        }
        return targets;
    }

    /** Collects the page's scripts while background work answers, until count have come. */
    private List<String> awaitScripts(int count) throws InterruptedException {
        List<String> got = new ArrayList<String>(scripts(web));
        // Each pass drains every script posted so far, so more than count may be returned if
        // several arrive together.
        for (long end = System.currentTimeMillis() + 15000; got.size() < count; got.addAll(scripts(web))) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        return got;
    }

    @Test
    public void wifiChangesReachPage() {
        assertEquals(List.of("javascript:updateWifiInfo(\"home\",\"" + BSSID + "\")"), wifi(2437));
        // With no Wi-Fi info the page gets empty name and BSSID, and a toast is raised.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        assertEquals(List.of("javascript:updateWifiInfo(\"\",\"\")"), scripts(web));
        assertEquals("WIFI断开或改变了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstLibraryProvisionsDevices() throws Exception {
        // The checks before any search run in order: empty devType, a seven-character password, no
        // Wi-Fi yet, then a 5 GHz network.
        assertEquals("devType is Empty!", toast(PWD, "1", ""));
        assertEquals("请检查您输入的wifi密码", toast("1234567", "1", "0"));
        assertEquals("请先连接wifi", toast(PWD, "1", "0"));
        wifi(5180);
        assertEquals("设备不支持5G Wifi", toast(PWD, "1", "0"));
        wifi(2437);
        String[] all = startDevices(6);
        com.a.a.a.b_2.targets = Arrays.copyOf(all, 1);
        bridge.connectDevice(PWD, "1", "0");
        assertEquals(List.of("javascript:connectInfo(\"ac:cf:23:00:00:00\",\"127.0.0.2\")"), awaitScripts(1));
        bridge.connectDevice("wrong999", "1", "0");
        assertEquals(List.of("javascript:connectFailed()"), awaitScripts(1));
        com.a.a.a.b_2.targets = all;
        // Six devices answer but only five connectInfo scripts reach the page; the dialog reports
        // the one left over.
        bridge.connectDevice(PWD, "6", "0");
        List<String> found = awaitScripts(5);
        assertEquals(5, found.stream().distinct().filter(s -> s.startsWith("javascript:connectInfo(\"ac:cf:23")).count());
        assertEquals("还有1个结果没有展示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void closingStopsASearchUnderWay() throws Exception {
        wifi(2437);
        com.a.a.a.b_2.targets = startDevices(1);
        bridge.connectDevice(PWD, "1", "0");
        // Destroying the page mid-search; a task queued on AsyncTask's serial executor runs only
        // after the search task ends, and after that no script reaches the page.
        page.destroy();
        CountDownLatch searchEnded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(searchEnded::countDown);
        assertTrue(searchEnded.await(15, TimeUnit.SECONDS));
        assertEquals(List.of(), scripts(web));
    }

    @Test
    public void secondLibraryProvisionsDevice() throws Exception {
        wifi(2437);
        com.hiflying.smartlink.v7.a.targets = startDevices(1);
        // devType 2 is refused, while devType 1 uses the second library, which reports the
        // device's name rather than its MAC.
        assertEquals("devType is Error!", toast(PWD, "", "2"));
        bridge.connectDevice(PWD, "", "1");
        assertEquals(List.of("javascript:connectInfo(\"dev0\",\"127.0.0.2\")"), awaitScripts(1));
        bridge.connectDevice("wrong999", "", "1");
        // A wrong password gives nothing at once; connectFailed arrives only after 31 seconds of
        // looper time.
        assertEquals(List.of(), scripts(web));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("javascript:connectFailed()", web.getLastEvaluatedJavascript());
    }
}
