package com.aldador.aldadorMap;

import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class EngineScratchTest {
    @Test public void probe() {
        assertEquals(6, JNIOMapSrv.DbGetCfgInt(new byte[]{65}, 5));
        assertEquals(0, JNIOMapSrv.DbGetCfgDouble(new byte[]{65}, 5), 0);
        assertNull(JNIOMapSrv.GetCfgPath());
    }
}
