/*
 * Adapts a SerializerSummary to Serializer by forwarding both calls. get wraps the shared default
 * summary, which must already be completed, or each call throws. wrap takes any given summary.
 */
package com.fr.serialization;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrap {@link SerializerSummary} to {@link Serializer}.
 *
 */
public class SerializerSummaryAdaptor<T> implements Serializer<T> {

    public static <T> Serializer<T> get() {
        return wrap(SerializerSummary.getDefault());
    }

    static <T> Serializer<T> wrap(final SerializerSummary serializerSummary) {
        return new SerializerSummaryAdaptor<T>(serializerSummary);
    }

    private final SerializerSummary serializerSummary;

    private SerializerSummaryAdaptor(final SerializerSummary serializerSummary) {
        assert serializerSummary != null;
        this.serializerSummary = serializerSummary;
    }

    @Override
    public void serialize(final T instance, final OutputStream output) throws Exception {
        serializerSummary.serialize(instance, output);
    }

    @Override
    public T deserialize(final InputStream input) throws Exception {
        return serializerSummary.deserialize(input);
    }
}
