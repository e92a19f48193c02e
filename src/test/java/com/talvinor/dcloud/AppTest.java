/*
 * Each test gets a cleared preferences singleton and server addresses on loopback, and helpers
 * drive the main looper by hand. The helpers chain as the app's start does: grant permissions,
 * build an activity, run the services it started, then idle until the awaited view appears.
 */
package com.talvinor.dcloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talvinor.dcloud.activity.MainActivity;
import com.talvinor.dcloud.activity.SplashActivity;
import com.talvinor.dcloud.config.ServerConfig;
import com.talvinor.dcloud.prefs.GlobalPrefs;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the tests: a fresh app per test, the permission prompt, the services
 * that the app starts, and the main looper while background work answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * launch grants these before building the splash, and SplashTest checks that the prompt asks
     * for exactly this list.
     */
    protected static final String[] SPLASH_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected Application app;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's preferences singleton outlives Robolectric's per-test application.
        Field prefs = GlobalPrefs.class.getDeclaredField("instance");
        // The field is private, so reflection must make it accessible before it can be set to
        // null.
        prefs.setAccessible(true);
        prefs.set(null, null);
        // Both addresses point at loopback so no test reaches an outside host; a test that needs a
        // real update server overwrites updateServer with its own.
        ServerConfig.updateServer = "http://127.0.0.1:1";
        ServerConfig.webServer = "http://127.0.0.1:8080";
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles once, then sleeps 10 ms and idles again until done holds, failing after 15 seconds;
     * the sleep gives background threads time to post their answers to the main looper.
     */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the services that the app has started, as Android would. */
    @SuppressWarnings("unchecked")
    protected void runStartedServices() throws Exception {
        Intent intent;
        // Each started service is taken off the queue once, so a service that starts another while
        // running is handled on a later pass of the loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /** Launches the splash with its permissions granted and the push services run. */
    protected SplashActivity launch() throws Exception {
        grant(SPLASH_PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        runStartedServices();
        return splash;
    }

    /**
     * The controller is returned rather than the activity so tests can later destroy the page.
     */
    protected ActivityController<MainActivity> mainPage(String clientId) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("clientId", clientId)).setup();
    }

    protected MainActivity openMain(String clientId) {
        return mainPage(clientId).get();
    }

    /**
     * The web view is taken as the first child of the content frame.
     */
    protected static ShadowWebView webOf(Activity activity) {
        return shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** Runs what should quit the app; the app's System.exit is stopped in this JVM and reported. */
    @SuppressWarnings("removal")
    protected static boolean quits(Runnable action) {
        // A manager that permits everything except exit turns System.exit into a
        // SecurityException, which tells the caller the action tried to quit; the previous manager
        // is restored in every case.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException exit) {
            return true;
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** Runs the main looper task by task and returns each script evaluated in the page meanwhile. */
    protected static List<String> scripts(ShadowWebView web) {
        List<String> scripts = new ArrayList<String>();
        String last = web.getLastEvaluatedJavascript();
        // Running one task at a time catches each script before a later task overwrites the last
        // evaluated one.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            // The check is by reference, so a new script with the same text as the previous one
            // still counts as long as it is a different string object.
            if (web.getLastEvaluatedJavascript() != last) {
                last = web.getLastEvaluatedJavascript();
                scripts.add(last);
            }
        }
        return scripts;
    }
}
