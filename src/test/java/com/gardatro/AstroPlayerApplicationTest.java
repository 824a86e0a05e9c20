/*
 * Checks that the test runtime starts the app with its own Application class, and that process
 * start has already initialised the image loader singleton before any activity runs.
 */
package com.gardatro;

import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AstroPlayerApplicationTest {

    @Test
    public void processStartSetsUpTheImageLoader() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AstroPlayerApplication);
        assertTrue(ImageLoader.getInstance().isInited());
    }
}
