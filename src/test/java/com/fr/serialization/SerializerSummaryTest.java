/*
 * Tests the serializer chain. A wrapper tries the supplied serializers first and falls back to the
 * JDK one. The default summary refuses to serialize until it is completed and refuses new
 * serializers afterwards. Box is not Serializable, so its round trip can only succeed if the
 * supplied BoxSerializer is really consulted.
 */
package com.fr.serialization;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SerializerSummaryTest {

    /**
     * Not Serializable: only its own serializer can write it.
     */
    static class Box {
        final String value;

        Box(String value) {
            this.value = value;
        }
    }

    /**
     * Writes the value as modified UTF-8 through a DataOutputStream and reads it back the same
     * way; accept limits it to Box instances.
     */
    static class BoxSerializer extends AbstractCommonSerializer<Box> {
        public void serialize(Box instance, OutputStream output) throws Exception {
            DataOutputStream out = new DataOutputStream(output);
            out.writeUTF(instance.value);
            // Flushes so all bytes reach the underlying stream before the caller reads them.
            out.flush();
        }

        public Box deserialize(InputStream input) throws Exception {
            return new Box(new DataInputStream(input).readUTF());
        }

        public boolean accept(Object instance) {
            return instance instanceof Box;
        }
    }

    /**
     * Serializes into memory and reads the bytes back through the same serializer.
     */
    private static Object roundTrip(Serializer<Object> serializer, Object value) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.serialize(value, out);
        return serializer.deserialize(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void suppliedSerializersComeFirstThenTheJDKOne() throws Exception {
        Serializer<Object> serializer = SerializerSummary.wrap(new BoxSerializer());
        assertEquals("boxed", ((Box) roundTrip(serializer, new Box("boxed"))).value);
        // A list is not a Box, so it falls through to JDK serialization.
        assertEquals(Arrays.asList(1, 2), roundTrip(serializer, Arrays.asList(1, 2)));
        assertNull(roundTrip(serializer, null));
        try {
            // A plain Object is neither a Box nor Serializable, so no serializer takes it.
            serializer.serialize(new Object(), new ByteArrayOutputStream());
            fail("nothing accepts a plain Object");
        } catch (SerializerNotFoundException expected) {
            // no serializer
        }
    }

    @Test
    public void aSummaryIsUsableOnlyOnceCompleteAndThenClosed() throws Exception {
        SerializerSummary summary = SerializerSummary.getDefault();
        // The default summary is shared and may already be complete, so the not-ready check runs
        // only while it is not.
        if (!summary.isComplete()) {
            try {
                summary.serialize("x", new ByteArrayOutputStream());
                fail("not complete yet");
            } catch (RuntimeException expected) {
                assertTrue(expected.getMessage().contains("not ready"));
            }
            summary.complete();
        }
        // Once complete, the adaptor serializes a plain string.
        assertEquals("x", roundTrip(SerializerSummaryAdaptor.get(), "x"));
        try {
            // Adding a serializer after completion throws.
            summary.supply(new BoxSerializer());
            fail("closed after complete");
        } catch (RuntimeException expected) {
            // registration closed
        }
    }
}
