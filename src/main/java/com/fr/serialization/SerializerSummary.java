/*
 * Registry that picks a serializer for each value and tags the output with that serializer's mark
 * so reading can dispatch back to it. Callers register with supply, then call complete, which adds
 * a catch-all Serializable handler and closes registration. After that, serialize writes the
 * chosen mark as a Java-serialized String followed by the serializer's own bytes, and deserialize
 * reads the mark and hands the rest of the stream to the matching serializer.
 */
package com.fr.serialization;

import com.fr.stable.StringUtils;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class SerializerSummary {

    /**
     * Shared registry from getDefault; it must be filled and completed before use.
     */
    private static final SerializerSummary INSTANCE = new SerializerSummary();

    /**
     * Volatile so the unsynchronized serialize, deserialize and accept see it. Once it is true the
     * map never changes, because supply throws.
     */
    private volatile boolean complete = false;

    /**
     * Kept out of the map, so null is matched before any registered serializer is asked.
     */
    private final CommonSerializer nullSerializer = new NullSerializer();

    /**
     * Insertion order is lookup order; a duplicate mark replaces the serializer but keeps its
     * first position.
     */
    private final Map<String, CommonSerializer> serializers = new LinkedHashMap<String, CommonSerializer>();

    private SerializerSummary() {}

    public static SerializerSummary getDefault() {
        return INSTANCE;
    }

    /**
     * With no serializers this only adapts the default summary; otherwise the new summary's order
     * is: the given serializers, a delegate to the default summary, then the JDK fallback added by
     * complete.
     */
    public static Serializer<Object> wrap(final CommonSerializer<?>... serializers) {
        if (serializers == null || serializers.length == 0) {
            return SerializerSummaryAdaptor.get();
        }

        final SerializerSummary container = new SerializerSummary();
        for (final CommonSerializer serializer : serializers) {
            if (serializer != null) {
                container.supply(serializer);
            }
        }
        container.supply(asCommon(SerializerSummary.getDefault()));
        container.complete();
        return SerializerSummaryAdaptor.wrap(container);
    }

    public synchronized void supply(final CommonSerializer serializer) {
        if (complete) {
            throw new RuntimeException("The common serializer registration entry has been closed.");
        }

        if (serializer == null) {
            return;
        }
        final String mark = serializer.mark();
        if (StringUtils.isBlank(mark)) {
            throw new RuntimeException("Invalid serializer mark.");
        }

        serializers.put(mark, serializer);
    }

    /**
     * JDK is supplied while the flag is still false, so it lands last; a second call throws
     * because supply then sees complete.
     */
    public synchronized void complete() {
        supply(new JDK());
        complete = true;
    }

    public boolean isComplete() {
        return complete;
    }

    public <T> void serialize(final T instance, final OutputStream output) throws Exception {
        checkComplete();
        assert output != null;

        final CommonSerializer<T> serializer = getQualified(instance);
        if (serializer == null) {
            throw new SerializerNotFoundException(instance);
        }
        // Example: null writes only the null serializer's mark; a value handled through the
        // DefaultSummary delegate writes that mark, then the inner summary's own mark and bytes.
        new ObjectOutputStream(output).writeObject(serializer.mark());
        serializer.serialize(instance, output);
    }

    public <T> T deserialize(final InputStream input) throws Exception {
        checkComplete();
        assert input != null;

        String mark = (String) new ObjectInputStream(input).readObject();
        final Serializer<T> serializer = getByMark(mark);
        if (serializer == null) {
            throw new SerializerNotFoundException();
        }
        return serializer.deserialize(input);
    }

    private <T> Serializer<T> getByMark(final String mark) {
        // A null or unknown mark falls through to the map, returns null and leads to the
        // exception.
        if (nullSerializer.mark().equals(mark)) {
            return nullSerializer;
        }
        return serializers.get(mark);
    }

    public boolean accept(final Object instance) {
        return getQualified(instance) != null;
    }

    private <T> CommonSerializer<T> getQualified(final Object instance) {
        // While incomplete every value is rejected, so a DefaultSummary delegate over an
        // incomplete summary lets the JDK fallback take the value.
        if (!complete) {
            return null;
        }
        if (instance == null) {
            return nullSerializer;
        }
        // The first accepting serializer wins, so an earlier broad one hides later ones.
        for (final Map.Entry<String, CommonSerializer> entry : serializers.entrySet()) {
            if (entry.getValue().accept(instance)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private void checkComplete() {
        if (!complete) {
            throw new RuntimeException("General serializer is not ready.");
        }
    }

    private static CommonSerializer asCommon(final SerializerSummary summary) {
        return new CommonSerializer() {
            @Override
            public String mark() {
                return "DefaultSummary";
            }

            @Override
            public void serialize(final Object instance, final OutputStream output) throws Exception {
                summary.serialize(instance, output);
            }

            @Override
            public Object deserialize(final InputStream input) throws Exception {
                return summary.deserialize(input);
            }

            @Override
            public boolean accept(final Object instance) {
                return summary.accept(instance);
            }
        };
    }

    /**
     * Catch-all for Serializable values, tried only after every registered serializer.
     */
    private class JDK extends AbstractCommonSerializer<Serializable> {
        @Override
        public void serialize(final Serializable instance, final OutputStream output) throws Exception {
            new ObjectOutputStream(output).writeObject(instance);
        }

        @Override
        public Serializable deserialize(final InputStream input) throws Exception {
            return (Serializable) new ObjectInputStream(input).readObject();
        }

        @Override
        public boolean accept(final Object instance) {
            return instance instanceof Serializable;
        }
    }

    /**
     * Writes nothing after the mark and reads nothing back, returning null.
     */
    private class NullSerializer extends AbstractCommonSerializer<Object> {

        @Override
        public void serialize(final Object instance, final OutputStream output) throws Exception {
            assert instance == null;
        }

        @Override
        public Object deserialize(final InputStream input) throws Exception {
            // NO-OP
            return null;
        }

        @Override
        public boolean accept(final Object instance) {
            return instance == null;
        }
    }


}
