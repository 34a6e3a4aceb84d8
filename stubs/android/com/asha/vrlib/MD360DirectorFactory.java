/* Stand-in for the asha vrlib 360° renderer (not served): a plain stand-in that draws nothing and hands the video a Surface. */
package com.asha.vrlib;

public abstract class MD360DirectorFactory {
    public abstract MD360Director createDirector(int index);
}
