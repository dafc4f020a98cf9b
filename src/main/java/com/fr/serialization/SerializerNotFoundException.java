/*
 * Checked exception signalling that no serializer matches a value or a stored mark.
 */
package com.fr.serialization;

public class SerializerNotFoundException extends Exception {

    SerializerNotFoundException(final Object object) {
        assert object != null;
    }

    SerializerNotFoundException() {
    }
}
