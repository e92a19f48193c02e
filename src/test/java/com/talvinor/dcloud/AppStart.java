/*
 * Each step of the start is driven by hand: the splash is built from the launcher intent, any
 * permission bridge it starts is answered with a grant, started services are run, and the looper
 * is idled until the guide pager appears or the splash finishes. The view tree is then printed
 * depth first and drawn into a bitmap.
 */
package com.talvinor.dcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvinor.dcloud.activity.SplashActivity;
import com.talvinor.dcloud.config.ServerConfig;
import com.yangshizhijia.oneapply.R;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.UpdateServer;

/**
 * The start: launches SplashActivity as the launcher does, playing only the host's part (a user
 * who grants the permission prompt, the services that the app starts, the update server on
 * loopback), then prints what the screen shows and writes it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        // The server lives only for the try block, so ServerConfig.updateServer points at a live
        // address for the whole start and the server is closed afterwards.
        try (UpdateServer server = new UpdateServer("1.0", "dcloud_release.apk", "", "0", new byte[0])) {
            ServerConfig.updateServer = server.url();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            final Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            Intent prompt = shadowOf(splash).getNextStartedActivity();
            // A null intent means the splash started no permission bridge, so the prompt step is
            // skipped.
            if (prompt != null) {
                PermissionActivity bridge = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
                String[] asked = shadowOf(bridge).getLastRequestedPermission().requestedPermissions;
                grant(asked);
                // A fresh int array is all zeros, which is PERMISSION_GRANTED for every permission
                // asked, matching the grant just made.
                bridge.onRequestPermissionsResult(1, asked, new int[asked.length]);
            }
            runStartedServices();
            // Either outcome ends the wait: the pager shows the guide appeared, while a finishing
            // splash covers the case where it does not.
            idleUntil(() -> splash.findViewById(R.id.lead_viewpager) != null || splash.isFinishing());

            View screen = splash.getWindow().getDecorView();
            System.out.println("Screen of " + splash.getClass().getSimpleName() + ":");
            print(screen, "  ");
            // Drawing the decor view onto a bitmap of its own size under native graphics mode
            // gives real pixels to compress as PNG.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Written to target/screen.png");
        }
    }

    /**
     * Prints the visible subtree depth first, one line per view and two more spaces per level; an
     * invisible or gone view is skipped together with all its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids are looked up, since a view without an id reports NO_ID, which is -1.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + (view.isSelected() ? " (selected)" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
