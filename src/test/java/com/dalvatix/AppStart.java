package com.dalvatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: the host's part. Starts BuddyServer, points the app's host setting at it,
 * starts the launcher activity and follows each screen the app opens, saving a screenshot of each
 * under target/screens/, until the app rests on a screen that waits for the user. It does this
 * twice: the first run, then a later run. Run with: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        run("first run");
        run("later run");
    }

    private void run(String name) throws Exception {
        System.out.println("== " + name);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = follow(launch);
        while (true) {
            Intent[] next = new Intent[1];
            Activity from = screen;
            if (!poll(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 8000)) {
                System.out.println("resting on " + screen.getClass().getSimpleName());
                return;
            }
            screen = follow(next[0]);
        }
    }

    @SuppressWarnings("unchecked")
    private Activity follow(Intent intent) throws Exception {
        Activity screen = start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        poll(() -> false, 300);
        String name = screen.getClass().getSimpleName();
        System.out.println("screen: " + name);
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return screen;
    }
}
