/*
 * Decodes image bytes into an Image, trying IOUtils.readImage first and then the first page of a
 * TIFF, and writes images to a stream, sending GIF to GIFEncoder and every other format to
 * ImageOutputer; failures are logged or yield null rather than thrown.
 */
package com.fr.stable;

import com.fr.general.IOUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.encoder.GIFEncoder;
import com.fr.stable.image.output.ImageOutputer;
import com.fr.third.JAI.ByteArraySeekableStream;
import com.fr.third.JAI.ImageCodec;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public class ImageUtils {

    /**
     * Returns null when neither decoder produces an image; an IOException from the first attempt
     * is only logged, so the TIFF attempt still runs.
     */
    public static Image parseImage(byte[] imgdata) {
        BufferedImage image = null;
        try {
            image = IOUtils.readImage(new ByteArrayInputStream(imgdata));
        } catch (IOException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        if(image == null) {
            // 普通方式读不出时按tiff格式解码
            try {
                RenderedImage op = ImageCodec.createImageDecoder("tiff", new ByteArraySeekableStream(imgdata), null).decodeAsRenderedImage(0);
                Raster data = op.getData();
                // Wraps the decoded data buffer in a writable raster using the decoder's sample
                // and color model, not premultiplied; any Throwable here is swallowed and image
                // stays null.
                image = new BufferedImage(op.getColorModel(), Raster.createWritableRaster(op.getSampleModel(), data.getDataBuffer(), null), false, new Hashtable());
            } catch (Throwable e) {

            }
        }
        return image;
    }

    /**
     * 根据指定格式写图片
     *
     * @param img        图片
     * @param imgType    格式
     * @param outstream  输出的流
     */
    public static void writeImage(Image img, String imgType, OutputStream outstream) {
        CoreGraphHelper.waitForImage(img);

        try {
            // Format match is case-insensitive; an IOException from either branch is logged by
            // message only and never reaches the caller.
            if ("gif".equalsIgnoreCase(imgType)) {

                GIFEncoder enc = new GIFEncoder(img, outstream);
                enc.encode();
            } else {

                BufferedImage bufferedImg = CoreGraphHelper.toBufferedImage(img);
                ImageOutputer imageOutputer = ImageOutputer.getInstance();

                imageOutputer.writeImage(bufferedImg, imgType, outstream);
            }
        } catch (IOException e) {
            FRLoggerFactory.getLogger().error(e.getMessage());
        }

    }
}
