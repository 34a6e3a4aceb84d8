/* Stand-in for the asha vrlib 360° renderer (not served): a plain stand-in that draws nothing and hands the video a Surface. */
package com.asha.vrlib.strategy.projection;

public interface IMDProjectionFactory {
    /** A projection for a custom mode, or null for the library's own. */
    AbsProjectionStrategy createStrategy(int mode);
}
