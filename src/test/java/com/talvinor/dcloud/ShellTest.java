/*
 * Checks the main activity's web shell: the welcome page and its bridge, link handling, back
 * navigation, file choosing, page alerts and console lines, and cache cleanup on close. Most tests
 * open main through the base class and call the WebView's clients directly through its shadow.
 */
package com.talvinor.dcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvinor.dcloud.activity.MainActivity;
import com.talvinor.dcloud.widget.DcloudWebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

public class ShellTest extends AppTest {

    /**
     * Looks through every receiver registered on the application for one whose filter has the
     * network state action.
     */
    private static boolean wifiReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loadsWelcomePageWithBridgeAndListensForWifiOncePageFinished() {
        MainActivity main = openMain("cid-7");
        ShadowWebView web = webOf(main);
        // The URL joins the web server set in the base class with welcome.html and the client id
        // as the clientid parameter.
        assertEquals("http://127.0.0.1:8080/welcome.html?clientid=cid-7", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("android") instanceof MainActivity.JsBridge);
        // The Wi-Fi receiver is registered only once the page finishes loading, not when the
        // activity is created.
        assertFalse(wifiReceiverRegistered());
        web.getWebViewClient().onPageFinished(null, web.getLastLoadedUrl());
        assertTrue(wifiReceiverRegistered());
    }

    @Test
    public void linksLoadInTheViewUnlessAnOutsideClientHandlesThem() {
        DcloudWebView view = new DcloudWebView(app);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The view's default client loads each link itself and reports it handled.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1:8080/List.html"));
        assertEquals("http://127.0.0.1:8080/List.html", shadowOf(view).getLastLoadedUrl());
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return true;
            }
        });
        // Once an outside client is set, the default client no longer loads the link, so the last
        // loaded URL stays the list page.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:123"));
        assertEquals("http://127.0.0.1:8080/List.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInHistoryExceptOnLoginAndIndexWhereTwoPressesQuit() {
        final MainActivity main = openMain("cid");
        ShadowWebView web = webOf(main);
        web.pushEntryToHistory("http://127.0.0.1:8080/welcome.html");
        web.pushEntryToHistory("http://127.0.0.1:8080/List.html");
        // On an ordinary page, back goes back one history entry.
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());

        web.pushEntryToHistory("http://127.0.0.1:8080/Login.html");
        // On the login page back does not go back: the first press only shows a toast, and a
        // second press ends the app through System.exit, which quits catches.
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue(quits(main::onBackPressed));
        assertTrue(main.isFinishing());
    }

    @Test
    public void fileInputOpensImageChooserAndHandsBackTheChosenUriOrNull() {
        MainActivity main = openMain("cid");
        ShadowWebView web = webOf(main);
        // Starts as a marker string so the final check can tell a null delivered by the callback
        // from no call at all.
        final Object[] received = {"none"};
        ValueCallback<Uri[]> callback = value -> received[0] = value;

        web.getWebChromeClient().onShowFileChooser(null, callback, null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the actual pick intent in EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri image = Uri.parse("content://media/external/images/1");
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, (Uri[]) received[0]);

        web.getWebChromeClient().onShowFileChooser(null, callback, null);
        // A cancelled chooser hands the callback null.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void pageAlertIsToastedAndConsoleLinesAreLogged() {
        ShadowWebView web = webOf(openMain("cid"));
        // Returning true means the page's alert is handled here, shown as a toast instead; idling
        // lets the toast post.
        assertTrue(web.getWebChromeClient().onJsAlert(null, "http://127.0.0.1:8080/welcome.html", "saved!", null));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("saved!", ShadowToast.getTextOfLatestToast());

        web.getWebChromeClient().onConsoleMessage(new ConsoleMessage("ready", "welcome.js", 3, ConsoleMessage.MessageLevel.LOG));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The logged line joins the message, line number and source file in this order.
            logged |= item.msg.equals("ready -- From line 3 of welcome.js");
        }
        assertTrue(logged);
    }

    @Test
    public void closingDeletesTheWebCacheFolders() throws Exception {
        mainPage("cid").destroy(); // before any page has finished
        ActivityController<MainActivity> controller = mainPage("cid");
        ShadowWebView web = webOf(controller.get());
        web.getWebViewClient().onPageFinished(null, web.getLastLoadedUrl());
        // Files are made under the app's files and cache folders after the load so destroy has
        // something to delete; webcache goes as a folder, webviewCache with its nested contents.
        File appCache = new File(app.getFilesDir(), "webcache/db");
        File webviewCache = new File(app.getCacheDir(), "webviewCache/1/page");
        assertTrue(appCache.getParentFile().mkdirs() && appCache.createNewFile());
        assertTrue(webviewCache.getParentFile().mkdirs() && webviewCache.createNewFile());
        controller.destroy();
        assertFalse(appCache.getParentFile().exists());
        assertFalse(new File(app.getCacheDir(), "webviewCache").exists());
        assertTrue(web.wasDestroyCalled());
    }
}
