/* Stand-in for the asha vrlib 360° renderer (not served): a plain stand-in that draws nothing and hands the video a Surface. */
package com.asha.vrlib;

public class MD360Director {
    private final float pitch;

    private MD360Director(Builder builder) {
        this.pitch = builder.pitch;
    }

    public float getPitch() {
        return pitch;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private float pitch;

        public Builder setPitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public MD360Director build() {
            return new MD360Director(this);
        }
    }
}
