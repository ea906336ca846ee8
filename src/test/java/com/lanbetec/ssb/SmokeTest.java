package com.lanbetec.ssb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.lanbetec.ssb.options4.Options;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        Options o = Robolectric.buildActivity(Options.class).setup().get();
        Intent i = shadowOf(o).getNextStartedService();
        assertEquals(BarService.class.getName(), i.getComponent().getClassName());
        BarService s = Robolectric.buildService(BarService.class, i).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(BarService.status_bar);
        assertNotNull(BarService.mDeployedView);
    }
}
