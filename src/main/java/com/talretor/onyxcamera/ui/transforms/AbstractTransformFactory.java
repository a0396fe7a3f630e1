package com.talretor.onyxcamera.ui.transforms;

/**
 * Base of the transform factories.
 */
public abstract class AbstractTransformFactory implements TransformFactory {
}
