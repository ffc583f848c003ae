package com.dalvatix.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalvatix.AppTestBase;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

@Config(shadows = SettingsTest.LaterSelection.class)
public class SettingsTest extends AppTestBase {

    /**
     * Robolectric's spinner shadow calls the selection listener inside setSelection; a phone calls it after the
     * next layout. The home screen's watch gallery calls setSelection from that listener, so keep the phone's order.
     */
    @Implements(android.widget.AbsSpinner.class)
    public static class LaterSelection extends ShadowAbsSpinner {
        @RealObject android.widget.AbsSpinner real;

        @Implementation
        @Override
        protected void setSelection(int position) {
            Reflector.reflector(Direct_.class, real).setSelection(position);
        }

        @ForType(android.widget.AbsSpinner.class)
        interface Direct_ {
            @Direct
            void setSelection(int position);
        }
    }

    /** An account bound to watch W1 with the given role; logs in and returns the home screen once it knows the role. */
    private Activity home(String role) throws Exception {
        server.addUser("13800000001", "1234");
        server.addWatch("W1", "13900000001");
        server.bindUser("13800000001", "W1", role, "爸爸");
        Activity main = login("13800000001", "1234");
        waitUntil(() -> role.equals(Util.getRole(app)));
        return main;
    }

    private int shown(ImageView iv) {
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void adminReachesSettingsFromTheMenuAndSeesVolumeAndQuiet() throws Exception {
        Activity main = home("2");
        server.watch("W1").volume = "4";
        server.watch("W1").quiet = "1";
        assertEquals(MainActivity.class, main.getClass());
        ((MainActivity) main).showLeftMenu(null);
        ((MainActivity) main).set(null);
        SetActivity set = (SetActivity) next(main);
        assertEquals(View.VISIBLE, set.findViewById(R.id.ll_ring).getVisibility());
        assertEquals(View.VISIBLE, set.findViewById(R.id.rl_quite).getVisibility());
        SeekBar sound = set.findViewById(R.id.sound);
        waitUntil(() -> sound.getProgress() == 4);
        ImageView quiet = set.findViewById(R.id.iv_right_quiet);
        waitUntil(() -> shown(quiet) == R.drawable.button_on);
    }
}
