/* Stand-in for the asha vrlib 360° renderer (not served): a plain stand-in that draws nothing and hands the video a Surface. */
package com.asha.vrlib.model;

public class BarrelDistortionConfig {
    public BarrelDistortionConfig setDefaultEnabled(boolean enabled) { return this; }
    public BarrelDistortionConfig setScale(float scale) { return this; }
}
