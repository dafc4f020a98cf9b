/*
 * Checks how backgrounds become CSS-style JSON for web output and how they paint pixels, covering
 * a solid colour, an image with a layout code and a built-in texture. repository() returns a
 * mocked Repository whose checkoutObject for the "image" kind always answers img/1, so every image
 * URL expected below is url(img/1). The same mock also hands out a mocked browser.
 */
package com.fr.base.background;

import com.fr.json.JSONObject;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import org.junit.Test;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.geom.Rectangle2D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class BackgroundTest {

    private static Repository repository() {
        Repository repository = mock(Repository.class);
        // any() matches whichever object is checked out, so the URL does not depend on the image
        // passed in.
        when(repository.checkoutObject(any(), eq("image"))).thenReturn("img/1");
        when(repository.getBrowser()).thenReturn(mock(BrowserProvider.class));
        return repository;
    }

    @Test
    public void colorBackgroundGivesItsCssColor() throws Exception {
        ColorBackground red = new ColorBackground(Color.RED);
        JSONObject css = BaseHTMLWriterUtils.writeJSONBackground(red, repository(), 0, 10, 10, true);
        // Color.RED is 255, 0, 0, which in hex form is #ff0000.
        assertEquals("#ff0000", css.getString("background-color"));
        assertEquals("ColorBackground", red.toJSONObject().getString("backgroundType"));
        // jsonBackground is expected to put the same colour text under the key "background".
        assertEquals(css.getString("background-color"), BackgroundUtils.jsonBackground(red, repository()).getString("background"));
        // For a null background the shared JSONObject.EMPTY instance itself comes back, which is
        // why this checks identity with assertSame.
        assertSame(JSONObject.EMPTY, BackgroundUtils.jsonBackground(null, repository()));

        BufferedImage painted = red.paintImage(repository(), 4, 4);
        // Pixel (2, 2) lies inside the 4 x 4 image, so it shows whether the fill reached the
        // interior.
        assertEquals(Color.RED.getRGB(), painted.getRGB(2, 2));
    }

    @Test
    public void imageBackgroundCssFollowsItsLayout() throws Exception {
        ImageBackground bg = new ImageBackground(new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB), 1);
        assertEquals("url(img/1) no-repeat center", bg.createJSONConfig(repository()).getString("background"));
        // Changing only the layout code is expected to turn the centred CSS into a stretched one.
        bg.setLayout(2);
        JSONObject stretched = bg.createJSONConfig(repository());
        assertEquals("100% 100%", stretched.getString("background-size"));
        // The serialized form carries the image as a non-empty string under "image".
        assertTrue(bg.toJSONObject().getString("image").length() > 0);
    }

    @Test
    public void centredImageTooLargeForTheAreaIsDrawnFromTheCorner() {
        Image image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        ImageBackground bg = new ImageBackground(image, 1);
        // Worked case: the 100 x 100 image fits a 200 x 200 area, so the draw layout stays 1. In a
        // 50 x 50 area the image is larger than the area, and the test expects draw layout 3.
        bg.layoutDidChange(200, 200);
        assertEquals(1, bg.getLayout4Draw());
        bg.layoutDidChange(50, 50);
        assertEquals(3, bg.getLayout4Draw());
    }

    @Test
    public void textureBackgroundTilesItsPreview() throws Exception {
        TextureBackground oak = new TextureBackground(TextureBackground.OAK_TEXTURE_PAINT);
        // The expected text ends with a space after "repeat".
        assertEquals("url(img/1) repeat ", oak.createJSONConfig(repository()).getString("background"));
        BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        oak.paint(img.createGraphics(), new Rectangle2D.Double(0, 0, 10, 10));
        // Shifting right by 24 extracts the alpha byte. A new TYPE_INT_ARGB image starts with
        // alpha 0, so 0xFF at the centre shows that the texture painted over it.
        assertTrue((img.getRGB(5, 5) >>> 24) == 0xFF);
    }
}
