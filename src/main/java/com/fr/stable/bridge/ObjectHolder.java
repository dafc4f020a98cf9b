package com.fr.stable.bridge;

/**
 * The object (e.g. a widget) that holds what is being walked through during an export.
 */
public interface ObjectHolder {
}
