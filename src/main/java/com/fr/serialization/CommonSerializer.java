package com.fr.serialization;

/**
 * A serializer that can join the {@link SerializerSummary}: it names itself with a mark written
 * ahead of its payload, and says which objects it can write.
 */
public interface CommonSerializer<T> extends Serializer<T> {

    /**
     * @return the non-blank name this serializer is found by when reading
     */
    String mark();

    /**
     * @return whether this serializer can write the object
     */
    boolean accept(Object instance);
}
