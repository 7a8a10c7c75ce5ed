package com.galdatra.demux.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a class as a view. View managers build a proxy view for such class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DMXViewDeclaration {

    /**
     * View ID.
     *
     * @return unique view ID
     */
    String id();

    /**
     * Parent view ID.
     *
     * @return parent view ID, empty if there is no parent
     */
    String parentId() default "";

    /**
     * IDs of data used in the view.
     *
     * @return data IDs
     */
    String[] dataIds() default {};
}
