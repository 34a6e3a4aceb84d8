/* Stand-in for the asha vrlib 360° renderer (not served): a plain stand-in that draws nothing and hands the video a Surface. */
package com.asha.vrlib.model;

public class MDPinchConfig {
    private float min = 1, max = 5, defaultValue = 1;

    public MDPinchConfig setMin(float min) { this.min = min; return this; }
    public MDPinchConfig setMax(float max) { this.max = max; return this; }
    public MDPinchConfig setDefaultValue(float defaultValue) { this.defaultValue = defaultValue; return this; }
}
