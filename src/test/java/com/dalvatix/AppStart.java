package com.dalvatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.dalvatix.control.activity.FirstActivity;
import com.dalvatix.control.activity.LoginActivity;
import com.dratavan.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: the host's part. Starts BuddyServer, points the app's host setting at it,
 * starts the launcher activity and follows each screen the app opens, saving a screenshot of each
 * under target/screens/, until the app rests on a screen that waits for the user. It does this
 * twice: the first run, then a later run. Then a parent whose account the server has, with a watch
 * the start plays, logs in on the first screen and the app goes on to the home screen.
 * Run with: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Both runs use the same launcher intent; only what the first run left behind differs.
        rest("first run", follow(launch));
        // The later run must rest on FirstActivity, or this cast fails.
        FirstActivity first = (FirstActivity) rest("later run", follow(launch));

        // The account and watch are added only after both runs, so those starts saw a server with
        // no users.
        server.addUser("13800000001", "1234");
        server.addWatch("W1", "13900000001").name = "小明";
        server.bindUser("13800000001", "W1", "2", "爸爸");
        server.watchReports("W1", null, 30.6586, 104.0648, "1", "");
        server.watchSteps("W1", null, 3200, 2.1, 120);
        server.watchPower("W1", 80);
        server.watchMessage("W1", null, "1", "到达学校", "30.6586", "104.0648", "学校");
        // Called the way the button's click would call it, with no view.
        first.olduser(null);
        LoginActivity login = (LoginActivity) rest("the parent logs in", first);
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("1234");
        login.login_commit(null);
        rest("home", login);
    }

    /** Follows the screens that screen opens until one waits for the user, and returns that one. */
    private Activity rest(String name, Activity screen) throws Exception {
        System.out.println("== " + name);
        while (true) {
            // A one-slot array lets the lambda hand back the intent it found.
            Intent[] next = new Intent[1];
            // The lambda needs an effectively final local, and screen changes on every pass.
            Activity from = screen;
            // A screen that starts nothing for 8 s counts as waiting for the user.
            if (!poll(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 8000)) {
                System.out.println("resting on " + screen.getClass().getSimpleName());
                return screen;
            }
            screen = follow(next[0]);
        }
    }

    @SuppressWarnings("unchecked")
    private Activity follow(Intent intent) throws Exception {
        Activity screen = start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        // Runs the looper for 300 ms so the screen can lay out and draw before the shot.
        poll(() -> false, 300);
        String name = screen.getClass().getSimpleName();
        System.out.println("screen: " + name);
        View root = screen.getWindow().getDecorView();
        // Uses the decor view's laid-out size, set by @Config's qualifiers; a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named by class, so a screen shown twice keeps only its last shot.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return screen;
    }
}
