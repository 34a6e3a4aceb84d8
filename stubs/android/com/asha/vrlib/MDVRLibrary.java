/* Stand-in for the asha vrlib 360° renderer (not served): a plain stand-in that draws nothing and hands the video a Surface. */
package com.asha.vrlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.asha.vrlib.model.BarrelDistortionConfig;
import com.asha.vrlib.model.MDHitEvent;
import com.asha.vrlib.model.MDPinchConfig;
import com.asha.vrlib.strategy.projection.IMDProjectionFactory;

public class MDVRLibrary {
    public static final int INTERACTIVE_MODE_MOTION = 1;
    public static final int INTERACTIVE_MODE_TOUCH = 2;
    public static final int DISPLAY_MODE_NORMAL = 101;

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface INotSupportCallback {
        void onNotSupport(int mode);
    }

    public interface ITouchPickListener2 {
        void onHotspotHit(MDHitEvent hitEvent);
    }

    private final Builder builder;
    private int interactiveMode;
    private SurfaceTexture texture;
    private Surface surface;

    private MDVRLibrary(Builder builder, GLSurfaceView view) {
        this.builder = builder;
        this.interactiveMode = builder.interactiveMode;
        if (builder.director != null) {
            builder.director.createDirector(0);
        }
        // The renderer would make the texture on its GL thread and then report the surface.
        texture = new SurfaceTexture(false);
        surface = new Surface(texture);
        view.post(new Runnable() {
            @Override
            public void run() {
                if (surface != null && MDVRLibrary.this.builder.surfaceReadyCallback != null) {
                    MDVRLibrary.this.builder.surfaceReadyCallback.onSurfaceReady(surface);
                }
            }
        });
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public void switchInteractiveMode(Activity activity, int mode) {
        // Only the number is stored: no motion or touch handling starts and the not-support
        // callback never fires, unlike the real library, which switches its interaction strategy.
        interactiveMode = mode;
    }

    public int getInteractiveMode() {
        return interactiveMode;
    }

    public void setTouchPickListener(ITouchPickListener2 listener) {
    }

    public void notifyPlayerChanged() {
    }

    public void onTextureResize(float width, float height) {
        if (texture != null) {
            texture.setDefaultBufferSize((int) width, (int) height);
        }
    }

    /**
     * Both are empty here, while the real library pauses and resumes its GL view and sensors in
     * them.
     */
    public void onPause(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onOrientationChanged(Activity activity) {
    }

    public void onDestroy() {
        if (surface != null) {
            surface.release();
            texture.release();
            surface = null;
            texture = null;
        }
    }

    /** Settings the real renderer takes; the stand-in keeps only what it uses. */
    public static class Builder {
        private int interactiveMode = INTERACTIVE_MODE_MOTION;
        private IOnSurfaceReadyCallback surfaceReadyCallback;
        private MD360DirectorFactory director;

        private Builder(Activity activity) {
        }

        /**
         * Display mode, not-support callback, pinch, projection and barrel-distortion settings are
         * ignored in this stub, so it always behaves as one plain mode.
         */
        public Builder displayMode(int mode) { return this; }
        public Builder interactiveMode(int mode) { interactiveMode = mode; return this; }
        public Builder asVideo(IOnSurfaceReadyCallback callback) { surfaceReadyCallback = callback; return this; }
        public Builder ifNotSupport(INotSupportCallback callback) { return this; }
        public Builder pinchConfig(MDPinchConfig config) { return this; }
        public Builder pinchEnabled(boolean enabled) { return this; }
        public Builder directorFactory(MD360DirectorFactory factory) { director = factory; return this; }
        public Builder projectionFactory(IMDProjectionFactory factory) { return this; }
        public Builder barrelDistortionConfig(BarrelDistortionConfig config) { return this; }

        public MDVRLibrary build(GLSurfaceView view) {
            return new MDVRLibrary(this, view);
        }
    }
}
