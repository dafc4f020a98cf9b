package com.fr.stable.serialize;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Writes objects to files with Java serialization and reads them back.
 */
public class SerializationUtils {

    private SerializationUtils() {
    }

    /**
     * Writes the object to the file, replacing what it held.
     */
    public static void serializable(Serializable object, File file) throws IOException {
        // FileOutputStream empties an existing file first, so a write that fails leaves it partly
        // written, not unchanged.
        ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try {
            out.writeObject(object);
        } finally {
            // Closing the object stream flushes the buffer and closes the file as well; without it
            // the data may never reach the file.
            out.close();
        }
    }

    /**
     * @return the object the file holds
     * @throws java.io.FileNotFoundException when there is no such file
     */
    public static Object deserializable(File file) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            // Reads only the first object written to the file.
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
