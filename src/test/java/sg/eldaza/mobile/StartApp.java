/*
 * Starts a stub backend on the port and data directory given by the "port" and "data" system
 * properties, points the app's base URL at it, then builds the launcher activity under Robolectric
 * and lets it settle. It prints the texts that AppTestBase.visibleTexts finds in the window and
 * saves a PNG drawing of the decor view. The server is stopped in a finally block, so a launch
 * that throws still releases it.
 */
package sg.eldaza.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sg.eldaza.mobile.common.PackageUtil;
import stubserver.StubServer;

/**
 * Starts the program (README: the start command): the backend stand-in, then the launcher activity
 * under Robolectric, the host. Prints the texts the screen shows and writes target/screen.png.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(AppTestBase.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger yields 0 when "port" is not set, and the data directory defaults to
        // stubs/server/data.
        StubServer server = StubServer.start(Integer.getInteger("port", 0), System.getProperty("data", "stubs/server/data")).tls(443);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The base URL is stored before the activity is built, so the first requests it makes
            // already go to the stub.
            PackageUtil.setBaseUrl(app, server.baseUrl());
            AppTestBase.withoutPlayServices(app);
            Intent intent = AppTestBase.launcherIntent(app);
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = AppTestBase.settle(Robolectric.buildActivity(type, intent).setup().visible().get());
            View root = activity.getWindow().getDecorView();
            System.out.println("Started " + type.getName() + " against " + server.baseUrl() + "; the screen shows:");
            for (String text : AppTestBase.visibleTexts(root)) {
                System.out.println("  " + text);
            }
            // The bitmap takes the decor view's laid-out size, which follows the w400dp-h780dp
            // qualifier, and native graphics mode lets draw put real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so Android ignores the quality argument of 100 for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the window: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
