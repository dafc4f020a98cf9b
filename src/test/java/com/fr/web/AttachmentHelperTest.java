/*
 * Checks that AttachmentHelper.changeImageLayout scales a 30 by 20 PNG to the width and height
 * request parameters when they are smaller, and keeps the image's own 30 by 20 when they are
 * larger.
 */
package com.fr.web;

import com.fr.cache.Attachment;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

public class AttachmentHelperTest {

    @Test
    public void imageIsLaidOutAtTheRequestedSizeUpToItsOwn() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The blank image is encoded to PNG bytes for the call, and the result is decoded again to
        // read its size.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        Attachment attachment = new Attachment("a1", "image", "attach.png", null, 30, 20);

        MockHttpServletRequest smaller = new MockHttpServletRequest();
        smaller.addParameter("width", "15");
        smaller.addParameter("height", "10");
        BufferedImage out = ImageIO.read(new ByteArrayInputStream(AttachmentHelper.changeImageLayout(png.toByteArray(), attachment, smaller)));
        assertEquals(15, out.getWidth());
        assertEquals(10, out.getHeight());

        MockHttpServletRequest larger = new MockHttpServletRequest();
        larger.addParameter("width", "3000");
        larger.addParameter("height", "2000");
        // 3000 by 2000 exceeds the image's 30 by 20, so the result keeps the original size instead
        // of being enlarged.
        out = ImageIO.read(new ByteArrayInputStream(AttachmentHelper.changeImageLayout(png.toByteArray(), attachment, larger)));
        assertEquals(30, out.getWidth());
        assertEquals(20, out.getHeight());
    }
}
