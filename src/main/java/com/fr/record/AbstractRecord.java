/*
 * Empty abstract base; it adds no members to Recordable.
 */
package com.fr.record;

public abstract class AbstractRecord implements Recordable {
}
