/*
 * Checks the sizes AspectRatioMeasurer reports for given video sizes, rotations, sample ratios,
 * aspect modes and MeasureSpecs. JUnit creates a fresh instance for each test, so the measurer
 * starts new each time. Within a test, though, settings carry over from one assertSize call to the
 * next.
 */
package app.video.player;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioMeasurerTest {
    private final AspectRatioMeasurer measurer =
            new AspectRatioMeasurer(new View(RuntimeEnvironment.getApplication()));

    /**
     * Sets the mode, measures with specs built from each size and spec mode, and compares the
     * reported width and height.
     */
    private void assertSize(int mode, int width, int widthMode, int height, int heightMode,
                            int expectedWidth, int expectedHeight) {
        measurer.setAspectMode(mode);
        measurer.measure(makeMeasureSpec(width, widthMode), makeMeasureSpec(height, heightMode));
        assertEquals("width", expectedWidth, measurer.getMeasuredWidth());
        assertEquals("height", expectedHeight, measurer.getMeasuredHeight());
    }

    @Test
    public void sizesAVideoViewToFitItsArea() {
        measurer.setVideoSize(640, 480);
        measurer.setVideoRotation(0);
        measurer.setSampleAspectRatio(1, 1);
        // 640x480 is 4:3. Fitting it into 1920x1080 makes height the limit: 1080 * 640 / 480 =
        // 1440.
        assertSize(0, 1920, AT_MOST, 1080, AT_MOST, 1440, 1080);
    }

    @Test
    public void atMostModesFitFillWrapAndForceTheRatio() {
        measurer.setVideoSize(640, 480);
        // Mode 1 expects 1920x1440, which fills the width and exceeds the 1080 height bound. Mode
        // 2 expects the video's own 640x480.
        assertSize(1, 1920, AT_MOST, 1080, AT_MOST, 1920, 1440);
        assertSize(2, 1920, AT_MOST, 1080, AT_MOST, 640, 480);
        // Mode 4 expects 1000x562 (1000 * 9 / 16 = 562.5, truncated) whatever the video's ratio.
        // Mode 5 expects 1000x750, which is 4:3.
        assertSize(4, 1000, AT_MOST, 1000, AT_MOST, 1000, 562);
        assertSize(5, 1000, AT_MOST, 1000, AT_MOST, 1000, 750);
    }

    @Test
    public void rotatedVideoIsMeasuredInItsUnrotatedOrientation() {
        measurer.setVideoSize(640, 480);
        measurer.setVideoRotation(90);
        // At 90 degrees the expected 1440x1080 keeps the landscape shape and is wider than the
        // 1080 width bound.
        assertSize(0, 1080, AT_MOST, 1920, AT_MOST, 1440, 1080);
        measurer.setVideoRotation(270);
        // At 270 degrees mode 4 gives 562x1000, the 1000x562 box swapped.
        assertSize(4, 1000, AT_MOST, 1000, AT_MOST, 562, 1000);
    }

    @Test
    public void sampleAspectRatioWidensThePixels() {
        measurer.setVideoSize(400, 400);
        measurer.setSampleAspectRatio(2, 1);
        // A 2:1 sample ratio makes 400x400 display as 800x400. Fitting that into 1000x1000 gives
        // 1000x500.
        assertSize(0, 1000, AT_MOST, 1000, AT_MOST, 1000, 500);
    }

    @Test
    public void exactSpecsKeepTheVideoRatioWithinThem() {
        measurer.setVideoSize(1920, 1080);
        // 1000 * 1080 / 1920 = 562.5, truncated to 562, even though both specs are EXACTLY.
        assertSize(0, 1000, EXACTLY, 1000, EXACTLY, 1000, 562);
        // The exact width is kept and the height stops at its 300 bound, although the 16:9 ratio
        // would ask for 607.
        assertSize(0, 1080, EXACTLY, 300, AT_MOST, 1080, 300);
        assertSize(0, 500, AT_MOST, 540, EXACTLY, 500, 540);
        // With an unspecified width, the height bound decides: 540 * 1920 / 1080 = 960.
        assertSize(0, 0, UNSPECIFIED, 540, AT_MOST, 960, 540);
    }

    @Test
    public void modeThreeKeepsTheRawSpecs() {
        measurer.setVideoSize(640, 480);
        int widthSpec = makeMeasureSpec(800, AT_MOST);
        int heightSpec = makeMeasureSpec(600, EXACTLY);
        measurer.setAspectMode(3);
        measurer.measure(widthSpec, heightSpec);
        // In mode 3 the reported sizes equal the whole spec ints, mode bits included, not just
        // their sizes.
        assertEquals(widthSpec, measurer.getMeasuredWidth());
        assertEquals(heightSpec, measurer.getMeasuredHeight());
    }
}
