/*
 * Turns in-memory images into cached attachments and streams stored attachments back over HTTP.
 * The addAttachment overloads encode the image into a byte array with IOUtils.writeImage. They
 * then pass those bytes to an AttachmentCacheManagerProvider found through StableFactory,
 * defaulting to png and to the name "attach". output looks an attachment up by the request's id
 * and either base64-encodes its bytes or sends them as an image. In the image case, isAdjust
 * decides whether changeImageLayout first re-renders the image at the requested size.
 */
package com.fr.web;

import com.fr.base.Base64;
import com.fr.base.GraphHelper;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.data.cache.AttachmentCacheManagerProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.utils.WebUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AttachmentHelper {
	
	public static Attachment addAttachment(Image img, String fileExtend, String fileName){
		if(StringUtils.isBlank(fileName)){
			// A null or blank name becomes "attach", so a png stored with no name is cached as
			// "attach.png".
			fileName = "attach";
		}
		ByteArrayOutputStream boas = new ByteArrayOutputStream();
		IOUtils.writeImage(img, fileExtend, boas);
		// The provider is looked up on every call, and there is no fallback store: if it is absent
		// the method ends in the RuntimeException below.
		AttachmentCacheManagerProvider provider = StableFactory.getMarkedObject(AttachmentCacheManagerProvider.KEY, AttachmentCacheManagerProvider.class);
		if(provider != null){
			// The cached name joins name and extension, e.g. "chart" and "jpg" give "chart.jpg".
			return provider.addAttachment("image", fileName + "." + fileExtend, boas.toByteArray());
		}
		throw new RuntimeException("Can't Find AttachmentCacheManagerProvider");
	}
	

	public static Attachment addAttachment(Image img, String fileExtend, int width, int height){		
		ByteArrayOutputStream boas = new ByteArrayOutputStream();
		IOUtils.writeImage(img, fileExtend, boas);
		AttachmentCacheManagerProvider provider = StableFactory.getMarkedObject(AttachmentCacheManagerProvider.KEY, AttachmentCacheManagerProvider.class);
		if(provider != null){
			// This overload takes no name, so every attachment stored through it is called
			// "attach.<ext>", and the given width and height travel with it to the provider.
			return provider.addAttachment("image", "attach" + "." + fileExtend, boas.toByteArray(), width, height);
		}
		throw new RuntimeException("Can't Find AttachmentCacheManagerProvider");
	}
	
	public static Attachment addAttachment(Image img){
		// Passing null as the name selects the "attach" default of the overload above.
		return addAttachment(img, "png", null);
	}

	/**
	 * 默认使用png格式
	 */
	public static Attachment addAttachment(Image img, int width, int height){
		return addAttachment(img, "png", width, height);
	}

	/**
	 * 输出Attachment
	 */
	public static void output(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(request, "id");
        // Without an id parameter nothing is written and the response is left untouched.
        if (id != null) {
        	byte[] bs = null;
        	Attachment a = AttachmentSource.getAttachment(id);
        	if (a != null) {
        		bs = a.getBytes();
        	}
        	
        	// An unknown id, or an attachment with no bytes, yields an empty body rather than an
        	// error.
        	if (bs == null) {
        		bs = new byte[0];
        	}
        	if ("base64".equals(WebUtils.getHTTPRequestParameter(request, "format"))) {
        		// Base64 output is ASCII, so ISO-8859-1 maps each character to one byte. No
        		// content type is set on this branch.
        		bs = Base64.encode(bs).getBytes("ISO-8859-1");
        	} else {
        		// The type is image/png whatever format the attachment was stored in.
        		response.setContentType("image/png");
        		if (isAdjust(request, a))  {
        			// isAdjust returned true, so the attachment is non-null here.
        			bs = changeImageLayout(bs, a, request);
        		}      		
        	}
        	OutputStream out = response.getOutputStream();
        	// Errors from write, flush and close are swallowed, so a dropped client connection
        	// does not escape from output.
        	try {
        		out.write(bs);
			} catch (Exception e) {
			}

        	try {
        		out.flush();
        		out.close();
        	} catch (Exception e) {
			}
        }
	}
	/**
	 * 是否是要调整图片的布局（默认是调整）
	 */
	public static boolean isAdjust(HttpServletRequest request, Attachment a) {
		if (a == null) {
			return false;
		}
		// Adjustment is on unless the isAdjust parameter is exactly "false", and it needs a
		// recorded width and height that are both nonzero.
		return !ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(request,"isAdjust"), "false")
				&& a.getWidth() != 0 && a.getHeight() != 0;
	}
	
	/**
	 * 调整图片布局。gif图片不做调整。
	 */
	public static byte[] changeImageLayout(byte[] bs , Attachment attachById, HttpServletRequest request) {
		try {
			String filename = attachById.getFilename();
			// The format is the text after the last dot: "attach.png" gives "png". With no dot,
			// lastIndexOf is -1 and the whole filename is used.
			String format = filename.substring(filename.lastIndexOf(".")+1, filename.length());
			if (!"gif".equalsIgnoreCase(format)) {
				InputStream isFromFirstData = new ByteArrayInputStream(bs, 0, bs.length);
				BufferedImage bufferedImage = ImageIO.read(isFromFirstData);
				int width = attachById.getWidth();
				int height = attachById.getHeight();
				String heightStr = WebUtils.getHTTPRequestParameter(request, "height");
				String widthStr = WebUtils.getHTTPRequestParameter(request, "width");
				// The requested size may shrink the attachment's own size but not go beyond it, so a
				// request cannot make the server allocate an image of any size it names.
				if(StringUtils.isNotEmpty(heightStr)){
					// With a 400x300 attachment, height=500 and width=200 give 200x300. A
					// non-numeric value throws NumberFormatException, which is logged below, and
					// the original bytes are returned.
					height = Math.min(Integer.parseInt(heightStr), height);
				}
				if(StringUtils.isNotEmpty(widthStr)){
					width = Math.min(Integer.parseInt(widthStr), width);
				}
				// TYPE_INT_BGR has no alpha channel, and the paint is set to white before the
				// source is drawn in.
				BufferedImage bi = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_BGR);
				Graphics2D g2d_bi = bi.createGraphics();
				g2d_bi.setPaint(Color.WHITE);
				GraphHelper.paintImage(g2d_bi, width, height, bufferedImage, 4, -1, 0, -1, -1, true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The image is re-encoded in the stored format. If ImageIO has no writer for that
				// format, nothing is written and the result is an empty array.
				ImageIO.write(bi, format, baos);
				bs = baos.toByteArray();
			}
		} catch (Exception e) {
			// Any failure is only logged, and the input bytes are returned unchanged.
			FRLoggerFactory.getLogger().error(e.getMessage());
		}
		
		return bs;
	}

}
