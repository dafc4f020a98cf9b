package com.fr.stable.bridge;

/**
 * Script files served together under one name, with the transmitter (may be null) that produces
 * their text.
 */
public class Aggregate {

    private final String[] files;
    private final Transmitter transmitter;

    public Aggregate(String[] files, Transmitter transmitter) {
        // The array is stored as passed, so later changes to it show through getFiles.
        this.files = files;
        this.transmitter = transmitter;
    }

    public String[] getFiles() {
        return files;
    }

    public Transmitter getTransmitter() {
        return transmitter;
    }
}
