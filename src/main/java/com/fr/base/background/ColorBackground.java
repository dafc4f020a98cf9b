/*
 * Fills or outlines shapes in one colour, gives that colour as a CSS colour in JSON, and stores it
 * in XML as the signed ARGB int from getRGB. readAdditionalAttr and writeAdditionalAttr round-trip
 * that int, including its alpha byte.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

/**
 * A plain colour background; XML attribute color (the RGB value).
 */
public class ColorBackground extends AbstractBackground {

    private Color color;

    public ColorBackground() {
        // Without an argument, the colour is white.
        this(Color.WHITE);
    }

    public ColorBackground(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void paint(Graphics g, Shape shape) {
        // Nothing is drawn when the colour or the shape is null.
        if (color == null || shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // g must be a Graphics2D or the cast throws. The previous paint is restored afterwards, so
        // later drawing on the same graphics is not in this colour.
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(color);
        g2d.fill(shape);
        g2d.setPaint(oldPaint);
    }

    public void drawWithGradientLine(Graphics g, Shape shape) {
        if (color == null || shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(color);
        // Unlike paint, this strokes only the outline, using the graphics' current stroke.
        g2d.draw(shape);
        g2d.setPaint(oldPaint);
    }

    public String getBackgroundType() {
        return "ColorBackground";
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("color", StableUtils.javaColorToCSSColor(color));
        return jo;
    }

    public JSONObject createJSONConfig(Repository repository) throws JSONException {
        return JSONObject.create().put("background", StableUtils.javaColorToCSSColor(color));
    }

    public Background readAdditionalAttr(XMLableReader reader) {
        // The value is the decimal ARGB int, read with alpha kept. For example, opaque red is
        // stored as -65536 (0xFFFF0000). A missing attribute leaves the current colour in place.
        String rgb = reader.getAttrAsString("color", null);
        if (rgb != null) {
            color = new Color(Integer.parseInt(rgb), true);
        }
        return this;
    }

    public void writeAdditionalAttr(XMLPrintWriter writer) {
        writer.attr("name", "ColorBackground");
        if (color != null) {
            // getRGB includes the alpha byte in the top eight bits.
            writer.attr("color", color.getRGB());
        }
    }

    public boolean equals(Object obj) {
        // Two backgrounds are equal when their colours are equal, which matches the colour-only
        // hashCode.
        return obj instanceof ColorBackground && ComparatorUtils.equals(color, ((ColorBackground) obj).color);
    }

    public int hashCode() {
        return color == null ? 0 : color.hashCode();
    }
}
