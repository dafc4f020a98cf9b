package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * The background of a cell, a sheet or a widget: painted on graphics, or sent to the browser as
 * CSS / JSON.
 */
public interface Background extends Serializable, Cloneable {

    /**
     * Fills the inside of the shape; drawWithGradientLine strokes its outline instead.
     */
    void paint(Graphics g, Shape shape);

    void paint(Graphics g, Repository repository, Shape shape);

    /**
     * Strokes the outline of the shape with the background.
     */
    void drawWithGradientLine(Graphics g, Shape shape);

    /**
     * Told the size of the area the background fills.
     */
    void layoutDidChange(int width, int height);

    int fixHashCode(int hashCode);

    /**
     * @return the kind of the background, written as "backgroundType" in its JSON
     */
    String getBackgroundType();

    JSONObject toJSONObject() throws JSONException;

    JSONObject toJSONObject(Repository repository) throws JSONException;

    JSONObject toJSONObject(Repository repository, Dimension dimension) throws JSONException;

    /**
     * @return the CSS of the background for the browser: {"background": ...}
     */
    JSONObject createJSONConfig(Repository repository) throws JSONException;

    BufferedImage paintImage(Repository repository, int width, int height);

    Background readAdditionalAttr(XMLableReader reader);

    void writeAdditionalAttr(XMLPrintWriter writer);

    void preDealBackground(Graphics g, Repository repository, Point point, int width, int height);

    Background traverseForExport(ObjectHolder holder);

    /**
     * Redeclared as public because Object.clone is protected and Cloneable alone does not expose
     * it through the interface.
     */
    Object clone() throws CloneNotSupportedException;
}
