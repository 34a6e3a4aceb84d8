/* Stand-in for the asha vrlib 360° renderer (not served): a plain stand-in that draws nothing and hands the video a Surface. */
package com.asha.vrlib.model;

public class MDPinchConfig {
    public MDPinchConfig setMin(float min) { return this; }
    public MDPinchConfig setMax(float max) { return this; }
    public MDPinchConfig setDefaultValue(float defaultValue) { return this; }
}
