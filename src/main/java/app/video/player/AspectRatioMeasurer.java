/*
 * Computes the on-screen size of a video view from Android measure specs and a numeric aspect
 * mode, using the video's pixel size, rotation and sample aspect ratio. Callers set those through
 * the setters, call measure with the parent's specs, then read getMeasuredWidth and
 * getMeasuredHeight. The results stay in fields until the next measure call. The view is held only
 * weakly, and measure does not use it.
 */
package app.video.player;

import android.view.View;

import java.lang.ref.WeakReference;

public final class AspectRatioMeasurer {
    public WeakReference<View> viewRef;

    public static String encodedValue() {
        return "Y29tLnNwcnBseC5zcHJwbHh0dmJveA==";
    }

    public int videoWidth;
    public int videoHeight;
    public int videoRotation;
    public int sarNum;
    public int sarDen;

    public int measuredWidth;
    public int measuredHeight;

    public int aspectMode = 0;

    public AspectRatioMeasurer(View view) {
        viewRef = new WeakReference<>(view);
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 90 or 270 rotation swaps the specs, so the rest of the method works in the video's
        // unrotated frame; a 1080-wide by 1920-high slot is treated as 1920 by 1080.
        if (videoRotation == 90 || videoRotation == 270) {
            int temp = heightMeasureSpec;
            heightMeasureSpec = widthMeasureSpec;
            widthMeasureSpec = temp;
        }

        // getDefaultSize returns the spec size for AT_MOST or EXACTLY and the video dimension for
        // UNSPECIFIED; these values are kept when the video size is not positive and the aspect
        // logic is skipped.
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        // Mode 3 returns before any ratio work; after a 90 or 270 rotation, the stored values are
        // the already swapped specs.
        if (aspectMode == 3) {
            // mode 3 keeps the raw measure specs
            measuredWidth = widthMeasureSpec;
            measuredHeight = heightMeasureSpec;
            return;
        }

        if (videoWidth > 0 && videoHeight > 0) {

            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == View.MeasureSpec.AT_MOST
                    && heightSpecMode == View.MeasureSpec.AT_MOST) {
                // A zero height spec size makes this ratio infinite, or NaN when the width is also
                // zero, so shouldBeWider comes out false.
                float specAspectRatio = (float) widthSpecSize / heightSpecSize;
                float displayAspectRatio;
                // Mode 4 forces 16:9 and mode 5 forces 4:3, both inverted under rotation. Every
                // other mode uses the video ratio scaled by the sample aspect ratio: 720x576 with
                // SAR 16:15 gives 1.25 * 16 / 15 = 1.333.
                switch (aspectMode) {
                    case 4:
                        displayAspectRatio = 16.0f / 9.0f;
                        if (videoRotation == 90 || videoRotation == 270)
                            displayAspectRatio = 1.0f / displayAspectRatio;

                        break;
                    case 5:
                        displayAspectRatio = 4.0f / 3.0f;
                        if (videoRotation == 90 || videoRotation == 270)
                            displayAspectRatio = 1.0f / displayAspectRatio;

                        break;
                    case 2:
                    default:
                        displayAspectRatio = (float) videoWidth / videoHeight;
                        if (sarNum > 0 && sarDen > 0)
                            displayAspectRatio = displayAspectRatio * sarNum / sarDen;

                        break;
                }
                boolean shouldBeWider = displayAspectRatio > specAspectRatio;
                switch (aspectMode) {
                    // Mode 0 fits the video inside the box: 16:9 in an AT_MOST 1000x1000 box gives
                    // width 1000 and height 1000 / 1.778 = 562.
                    case 0:
                        {
                            if (shouldBeWider) {
                                // too wide, fix width
                                width = widthSpecSize;
                                height = (int) (width / displayAspectRatio);
                            } else {
                                // too high, fix height
                                height = heightSpecSize;
                                width = (int) (height * displayAspectRatio);
                            }
                            break;
                        }
                    // Mode 1 fixes the opposite side, so the result fills the box and overflows
                    // it: the same 16:9 case gives height 1000 and width 1777.
                    case 1:
                        {
                            if (shouldBeWider) {
                                // not high enough, fix height
                                height = heightSpecSize;
                                width = (int) (height * displayAspectRatio);
                            } else {
                                // not wide enough, fix width
                                width = widthSpecSize;
                                height = (int) (width / displayAspectRatio);
                            }
                            break;
                        }
                    // Same fit rule as mode 0, but against the forced 16:9 or 4:3 ratio.
                    case 4:
                    case 5:
                        {
                            if (shouldBeWider) {
                                // too wide, fix width
                                width = widthSpecSize;
                                height = (int) (width / displayAspectRatio);
                            } else {
                                // too high, fix height
                                height = heightSpecSize;
                                width = (int) (height * displayAspectRatio);
                            }
                            break;
                        }
                    case 2:
                    // Like mode 0, but never larger than the video itself: a 640x360 video in a
                    // 1000x1000 box stays at 640 by 360.
                    default:
                        {
                            if (shouldBeWider) {
                                // too wide, limit width to the video width
                                width = Math.min(videoWidth, widthSpecSize);
                                height = (int) (width / displayAspectRatio);
                            } else {
                                // too high, limit height to the video height
                                height = Math.min(videoHeight, heightSpecSize);
                                width = (int) (height * displayAspectRatio);
                            }
                            break;
                        }
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                // the size is fixed
                width = widthSpecSize;
                // Cross-multiplying compares ratios without division, and the side that overshoots
                // shrinks: a 1920x1080 video in exactly 1000x1000 gives 1920000 > 1080000, so
                // height = 1000 * 1080 / 1920 = 562 after integer truncation.
                height = heightSpecSize;
                // adjust size based on aspect ratio
                if (videoWidth * height < width * videoHeight)
                    width = height * videoWidth / videoHeight;
                else if (videoWidth * height > width * videoHeight)
                    height = width * videoHeight / videoWidth;
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                // only the width is fixed, adjust the height to match aspect ratio if possible
                width = widthSpecSize;
                // The height is capped only under AT_MOST; with an UNSPECIFIED height it follows
                // the video ratio with no limit.
                height = width * videoHeight / videoWidth;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize)
                    // couldn't match aspect ratio within the constraints
                    height = heightSpecSize;
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                // only the height is fixed, adjust the width to match aspect ratio if possible
                height = heightSpecSize;
                width = height * videoWidth / videoHeight;
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize)
                    // couldn't match aspect ratio within the constraints
                    width = widthSpecSize;
            } else {
                // neither the width nor the height are fixed, try to use actual video size
                width = videoWidth;
                // This branch runs when at least one spec is UNSPECIFIED and neither is EXACTLY.
                // The height is capped first and the width second, and the width step may shrink
                // the height again: a 1920x1080 video under AT_MOST 800x1000 becomes 1777x1000,
                // then 800x450.
                height = videoHeight;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    // too tall, decrease both width and height
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                }
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    // too wide, decrease both width and height
                    width = widthSpecSize;
                    height = width * videoHeight / videoWidth;
                }
            }
        }

        // The results are raw pixel sizes, or the getDefaultSize values when the video size is
        // unknown.
        measuredWidth = width;
        measuredHeight = height;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    /**
     * Applies on the next measure call; a value outside 0 to 5 behaves like mode 2 in both
     * switches.
     */
    public void setAspectMode(int aspectMode) {
        this.aspectMode = aspectMode;
    }

    /**
     * Only exactly 90 and 270 swap the specs; any other value, including -90, counts as unrotated.
     */
    public void setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
    }

    /**
     * Used only when both parts are positive, and only in the branch where both specs are AT_MOST.
     */
    public void setSampleAspectRatio(int sarNum, int sarDen) {
        this.sarNum = sarNum;
        this.sarDen = sarDen;
    }

    /**
     * A zero or negative value in either dimension skips all aspect logic in measure.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }
}
