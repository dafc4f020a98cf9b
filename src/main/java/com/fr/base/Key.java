package com.fr.base;

/**
 * Key of a typed server attribute (ConfigManagerProvider.setAttribute / getAttribute): the value
 * stored under a Key&lt;V&gt; is a V. Keys compare by identity, so each is kept as a constant.
 */
public class Key<V> {
}
