package com.pelnevio.bibleoffline_pt_ra;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appNameComesFromTheResourceApk() {
        assertEquals("Bíblia Offline", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
