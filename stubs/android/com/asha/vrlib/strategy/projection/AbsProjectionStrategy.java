/* Stand-in for the asha vrlib 360° renderer (not served): a plain stand-in that draws nothing and hands the video a Surface. */
package com.asha.vrlib.strategy.projection;

/** How the video is mapped onto the 3D shape; the stand-in draws none. */
public abstract class AbsProjectionStrategy {
}
