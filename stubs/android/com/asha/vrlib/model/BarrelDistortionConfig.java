/* Stand-in for the asha vrlib 360° renderer (not served): a plain stand-in that draws nothing and hands the video a Surface. */
package com.asha.vrlib.model;

public class BarrelDistortionConfig {
    private boolean defaultEnabled;
    private float scale = 1;

    public BarrelDistortionConfig setDefaultEnabled(boolean enabled) { this.defaultEnabled = enabled; return this; }
    public BarrelDistortionConfig setScale(float scale) { this.scale = scale; return this; }
}
