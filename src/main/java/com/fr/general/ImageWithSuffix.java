/*
 * Wraps a delegate Image together with a format string, "png" by default, and forwards every Image
 * method to the delegate. The no-argument constructor leaves the delegate null until setImage,
 * readXML or deserialization sets it, so forwarding calls fail before then. The delegate is
 * transient: Java serialization writes it as an ImageSerializable after the default fields, and
 * readObject reads it back in that same order. The XML form is an FRImage tag with an fm
 * attribute, followed by the image as written by GeneralXMLTools.
 */
package com.fr.general;

import com.fr.base.background.ImageSerializable;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.ImageCapabilities;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ImageWithSuffix extends Image implements XMLable, Serializable {
	public static final String XML_TAG = "FRImage";
	public static final String XML_TAG_FORMAT_IMAGE = "fm";
	
	private transient Image image;
	
	private String format;
	
	public ImageWithSuffix(Image image, String format) {
		super();
		this.image = image;
		this.format = format;
	}
	
	public ImageWithSuffix(Image image) {
		this(image, "png");
	}
	
	/**
	 * Uses a 1x1 transparent ARGB placeholder so the forwarded methods have a delegate.
	 */
	public ImageWithSuffix(String format) {
		this(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), format);
	}
	
	public ImageWithSuffix(){
		
	}
	
	@Override
	public int getWidth(ImageObserver observer) {
		return image.getWidth(observer);
	}
	
	@Override
	public int getHeight(ImageObserver observer) {
		return image.getHeight(observer);
	}
	
	@Override
	public ImageProducer getSource() {
		return image.getSource();
	}
	
	@Override
	public Graphics getGraphics() {
		return image.getGraphics();
	}
	
	@Override
	public Object getProperty(String name, ImageObserver observer) {
		return image.getProperty(name, observer);
	}
	
	@Override
	public Image getScaledInstance(int width, int height, int hints) {
		return image.getScaledInstance(width, height, hints);
	}
	
	@Override
	public ImageCapabilities getCapabilities(GraphicsConfiguration gc) {
		return image.getCapabilities(gc);
	}
	
	@Override
	public float getAccelerationPriority() {
		return image.getAccelerationPriority();
	}
	
	public Image getImage() {
		return image;
	}
	
	public void setImage(Image image) {
		this.image = image;
	}
	
	public String getFormat() {
		return format;
	}
	
	public void setFormat(String format) {
		this.format = format;
	}

    /**
     * Copies by scaling to the same width with height -1, which keeps the aspect ratio. The result
     * is a new Image that need not be a BufferedImage, and the format string is shared.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Image newImage = image.getScaledInstance(image.getWidth(null), -1, Image.SCALE_DEFAULT);

        return new ImageWithSuffix(newImage, this.format);
    }

    /**
     * Called for each node. The attribute pass keeps the current format as the default when fm is
     * absent, and an "IM" child node replaces the image.
     */
    @Override
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.format = reader.getAttrAsString(XML_TAG_FORMAT_IMAGE, format);
		}
		String tagName = reader.getTagName();
		if (reader.isChildNode() && "IM".equals(tagName)) {

			this.setImage(GeneralXMLTools.readImage(reader));
		}
	}
	
	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr(XML_TAG_FORMAT_IMAGE, format);
		GeneralXMLTools.writeImage(writer, getImage(), format);
		writer.end();
	}
	
	/**
	 * Must read in the same order writeObject writes. An object that is not an ImageSerializable
	 * leaves the image unset.
	 */
	private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
		stream.defaultReadObject();
		Object readObject = stream.readObject();
		if (readObject instanceof ImageSerializable) {
			this.setImage(((ImageSerializable) readObject).getImage());
		}
	}

	/**
	 * A null image is replaced on this instance by a 1x1 transparent image before writing, so
	 * readObject always finds an ImageSerializable.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		if(image == null){
			this.setImage(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
		}
		Object writeObject = new ImageSerializable(image);
		stream.writeObject(writeObject);
	}
}
