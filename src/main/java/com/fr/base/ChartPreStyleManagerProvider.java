package com.fr.base;

import com.fr.stable.file.RemoteXMLFileManagerProvider;

import java.util.Iterator;

/**
 * The named chart pre-styles of the server (chartPreStyle.xml) and the one selected.
 */
public interface ChartPreStyleManagerProvider extends RemoteXMLFileManagerProvider {

    /**
     * Styles are typed Object here. What kind they are is left to the implementation.
     */
    void putPreStyle(String name, Object style);

    String getCurrentStyle();

    void setStyleEditing(Object style);

    Object getStyleEditing();

    Iterator names();

    Object getPreStyle(Object name);

    boolean containsName(Object name);

    Object getDefaultPreStyle();

    void clearPreStyles();
}
