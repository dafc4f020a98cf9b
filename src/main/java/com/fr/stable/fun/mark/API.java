package com.fr.stable.fun.mark;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The API level an extension class (or its abstract base) requires of its implementations.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface API {

    /**
     * Inherited, so a subclass of an annotated base is seen with the base's level.
     */
    int level();
}
