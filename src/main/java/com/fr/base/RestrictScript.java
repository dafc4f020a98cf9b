package com.fr.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a formula function class that must not run in a formula sent from a browser for
 * evaluation (see DefaultNameSpace.getMethod and RestrictScriptKey).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RestrictScript {
}
