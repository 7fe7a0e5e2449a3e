package com.alberio.Library.crop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for marking a field as an SDK constant.
 */
@SuppressWarnings("UnusedDeclaration")
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface SdkConstant {
    /**
     * The type of the constant.
     */
    SdkConstantType value();
    
    /**
     * Types of constant.
     */
    enum SdkConstantType {
        
        /** An intent used to start an {@code Activity}. */
        ACTIVITY_INTENT_ACTION,
        /** An intent used to receive a broadcast. */
        BROADCAST_INTENT_ACTION,
        /** An intent used to start a {@code Service}. */
        SERVICE_ACTION,
        /** An intent category. */
        INTENT_CATEGORY,

        /** A feature name. */
        FEATURE,
    }
}
