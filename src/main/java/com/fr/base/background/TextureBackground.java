/*
 * Fills or outlines Java2D shapes with one TexturePaint, which is also written to and read from
 * XML, exported as a web background style, and carried through Java serialization. The painting
 * methods put the texture into a Graphics2D and then restore the caller's paint. TexturePaint is
 * not Serializable, so the paint field is transient and custom readObject/writeObject hooks pass
 * it through a private holder that keeps the image as encoded bytes plus the anchor rectangle. A
 * set of ready-made paints is built from bundled GIF resources when the class loads.
 */
package com.fr.base.background;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.GraphHelper;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Serializable;

/**
 * Texture Background
 */
public class TextureBackground extends AbstractBackground {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1994011909459388705L;
	
	/**
	 * Anchor rectangle shared by the bundled paints: TexturePaint scales each image to 58 by 42 at
	 * the origin and tiles it from there. It must stay declared above the paint constants, because
	 * static fields initialize in textual order and the constants read it while they are built.
	 */
	private static final Rectangle2D EMBEDED_IMAGE_RECT = new Rectangle2D.Double(0, 0, 58, 42);
	/**
	 * Width and height passed to paintImage for the web background; 174 by 126 is three times the
	 * anchor's 58 by 42.
	 */
	private static final int IMAGE_WIDTH = 174;
	private static final int IMAGE_HEIGHT = 126;
	
	/**
	 * Transient because TexturePaint is not Serializable; the writeObject/readObject pair carries
	 * it instead. While it is null, painting does nothing.
	 */
	private transient TexturePaint texturePaint = null;

	public TextureBackground() {
		this(null);
	}

	public TextureBackground(TexturePaint paint) {
		setTexturePaint(paint);
	}
	
	/**
	 * 以当前Texture填充形状
	 * 
	 * @param g 画板
	 * @param shape 形状
	 */
	public void paint(Graphics g, Shape shape) {
		// A null paint or shape makes this a no-op, and g must be a Graphics2D or the cast throws.
		// The caller's paint is restored after the fill, so later drawing on the same Graphics is
		// unaffected.
		if (getTexturePaint() == null || shape == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		g2d.setPaint(getTexturePaint());
		g2d.fill(shape);
		g2d.setPaint(oldPaint);
	}
	
	/**
	 * 以当前Texture绘制形状的边框
	 * 
	 * @param g 画板
	 * @param shape 形状
	 */
	public void drawWithGradientLine(Graphics g, Shape shape) {
		// Has the same guard and paint restore as paint, but strokes the shape's outline with the
		// texture using the Graphics' current Stroke instead of filling the shape.
		if (getTexturePaint() == null || shape == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		g2d.setPaint(getTexturePaint());
		g2d.draw(shape);
		g2d.setPaint(oldPaint);
	}
	
	public TexturePaint getTexturePaint() {
		return texturePaint;
	}

	public void setTexturePaint(TexturePaint iTexturePaint) {
		this.texturePaint = iTexturePaint;
	}
	
	@Override
	public boolean equals(Object obj){
		return obj instanceof TextureBackground &&
			ComparatorUtils.equals(((TextureBackground)obj).texturePaint, texturePaint);
	}
	
	@Override
	public JSONObject toJSONObject() throws JSONException{
		return super.toJSONObject();
	}
	
	public Image getImage() {
		if (texturePaint != null) {
			return texturePaint.getImage();
		}
		return null;
	}
	
	public String getBackgroundType() {
		return "TextureBackground";
	}

	/**
	 * Reads textureback properties
	 * 
	 * @param reader Appropriately configured reader
	 * @return Background
	 */
	@Override
	public Background readAdditionalAttr(XMLableReader reader) {
		// Only a child element named TexturePaint is handled and other children are skipped, so
		// with no such child the current paint stays unchanged. Returns this, so the caller gets
		// the same object back, now updated.
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					if (reader.getTagName().equals("TexturePaint")) {
						setTexturePaint(BaseXMLUtils.readTexturePaint(reader));
					}
				}
			}
		});
		return this;
	}

	/**
	 * Writes textureback properties
	 * 
	 * @param writer Appropriately configured writer
	 */
	@Override
	public void writeAdditionalAttr(XMLPrintWriter writer) {
		// The name attribute is always written, but the paint element only when a paint is set.
		writer.attr("name", "TextureBackground");
		if (getTexturePaint() != null) {
			BaseXMLUtils.writeTexturePaint(writer, getTexturePaint());
		}
	}

	/**
	 * Built once at class load and shares EMBEDED_IMAGE_RECT. setTexturePaint stores the
	 * reference, so every background given a constant shares this one paint object.
	 */
	public final static TexturePaint NEWSPRINT_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Newsprint.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint RECYCLED_PAPER_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/RecycledPaper.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint PARCHMENT_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Parchment.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint STATIONERY_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Stationery.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint GREEN_MARBLE_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/GreenMarble.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint WHITE_MARBLE_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/WhiteMarble.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint BROWN_MARBLE_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/BrownMarble.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint GRANITE_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Granite.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint BLUE_TISSUE_PAPER_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/BlueTissuePaper.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint PINK_TISSUE_PAPER_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/PinkTissuePaper.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint PURPLE_MESH_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/PurpleMesh.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint BOUQUET_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Bouquet.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint PAPYRUS_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Papyrus.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint CANVAS_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Canvas.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint DENIM_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Denim.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint WOVEN_MAT_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/WovenMat.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint WATER_DROPLETS_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/WaterDroplets.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint PAPER_BAG_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/PaperBag.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint FISH_FOSSIL_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/FishFossil.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint SAND_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Sand.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint CORK_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Cork.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint WALNUT_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Walnut.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint OAK_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Oak.gif"), EMBEDED_IMAGE_RECT);
	public final static TexturePaint MEDIUM_WOOD_TEXTURE_PAINT = new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/MediumWood.gif"), EMBEDED_IMAGE_RECT);
	
	private static BufferedImage createBufferedImage(String path) {
		return GraphHelper.createBufferedImageFromImage(BaseUtils.readImage(path));
	}
	
	@Override
	public JSONObject createJSONConfig(Repository repository) throws JSONException {
		// Renders the background into a 174 by 126 image, registers it with the repository, and
		// wraps the returned reference as a CSS-style value. For example, a checkout result of
		// img1 gives {"background":"url(img1) repeat "}, trailing space included.
		BufferedImage ima = paintImage(repository, IMAGE_WIDTH, IMAGE_HEIGHT);
		StringBuffer sb = new StringBuffer();
		sb.append("url(")
				.append(repository.checkoutObject(ima, "image"))
				.append(") ").append("repeat ");
		
		return JSONObject.create().put("background", sb.toString());	
	}
	
	/**
	 * Restores the texture paint from its serializable form
	 * @param s objectinputstream
	 * @throws IOException
	 */
	private void readObject(java.io.ObjectInputStream s) throws ClassNotFoundException, IOException {
		// Must read in the same order writeObject wrote: default fields first, then one object
		// that is either the holder or null. If that object is null or not a holder, the paint
		// stays null.
		s.defaultReadObject();
        Object obj = s.readObject();
        if (obj instanceof TexturePaintSerializble) {
        	setTexturePaint(((TexturePaintSerializble)obj).getTexturePaint());
        } 
	}
	
    /**
     * Writes null when no paint is set, because the holder's constructor reads the paint's image
     * and anchor.
     */
    private void writeObject(java.io.ObjectOutputStream s) throws IOException {
    	s.defaultWriteObject();
    	s.writeObject(texturePaint == null ? null : new TexturePaintSerializble(texturePaint));
    }
	
	/**
	 * the serialization encoding bean for TexturePaint
	 */
	private class TexturePaintSerializble implements Serializable {
		/**
		 * Kept only in memory. The fields below are what is serialized, and readObject rebuilds
		 * this paint from them.
		 */
		private transient TexturePaint texturePaint;
		
		/**
		 * Image bytes from GeneralXMLTools.imageEncode; x, y, width and height are the anchor
		 * rectangle stored as separate doubles.
		 */
		private byte[] imageEncode;
		private double x;
		private double y;
		private double width;
		private double height;
		
		/**
		 * Needs a non-null paint. It encodes the image and anchor at construction, so the bytes
		 * reflect the paint as it was when wrapped.
		 */
		TexturePaintSerializble(TexturePaint texturePaint) {
			this.texturePaint = texturePaint;
			
			BufferedImage image = texturePaint.getImage();
			Rectangle2D rect = texturePaint.getAnchorRect();
			imageEncode = GeneralXMLTools.imageEncode(image);
			this.x = rect.getX();
			this.y = rect.getY();
			this.width = rect.getWidth();
			this.height = rect.getHeight();
		}
		
		TexturePaint getTexturePaint() {
			return this.texturePaint;
		}
		
		private void readObject(java.io.ObjectInputStream s) throws ClassNotFoundException, IOException {
			s.defaultReadObject();		
			// The decoded image must be a BufferedImage or the cast throws.
			BufferedImage image = (BufferedImage)GeneralXMLTools.imageDecode(imageEncode);
			Rectangle2D rect = new Rectangle2D.Double(x, y, width, height);
			this.texturePaint = new TexturePaint(image, rect);
		}
		
		private void writeObject(java.io.ObjectOutputStream s) throws IOException {
			s.defaultWriteObject();
		}
	}
}
