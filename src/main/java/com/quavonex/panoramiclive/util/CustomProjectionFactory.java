/*
 * Answers every projection mode with null, so this factory supplies no strategy of its own.
 */
package com.quavonex.panoramiclive.util;

import com.asha.vrlib.strategy.projection.AbsProjectionStrategy;
import com.asha.vrlib.strategy.projection.IMDProjectionFactory;

/**
 * 自定义投影：目前没有自定义模式，全部交给 vrlib 自带的投影
 */
public class CustomProjectionFactory implements IMDProjectionFactory {
    @Override
    public AbsProjectionStrategy createStrategy(int mode) {
        return null;
    }
}
