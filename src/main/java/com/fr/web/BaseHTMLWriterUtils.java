/*
 * Turns report backgrounds and images into CSS properties and img tags. writeBackground and
 * writeJSONBackground both fill a property map through generateBackgroundStyle. A color background
 * becomes a single background-color entry. Any other background is painted into an image of the
 * given size and passed to writeTagWithImageBackground, which gets a URL for it and chooses the
 * CSS by browser and device. The image-tag builders size an img in pixels. Its src comes from the
 * repository's checkout or, when the parent tag's cv JSON carries attach_id, from a servlet URL
 * for that attachment.
 */
package com.fr.web;

import com.fr.base.background.BackgroundImageDisplayModeProcessor;
import com.fr.base.background.BackgroundUtils;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.data.NetworkHelper;
import com.fr.general.Background;
import com.fr.json.JSONObject;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.ServletURLTransformer;
import com.fr.stable.html.Tag;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.Repository;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BaseHTMLWriterUtils {
	/**
	 * Only static members exist, so the constructor is private to block instances.
	 */
	private BaseHTMLWriterUtils(){
		
	}			
	
	public static JSONObject jsonBackground(Background background, Repository repository) {		
		return BackgroundUtils.jsonBackground(background, repository);
	}
		
	public static void writeBackground(Tag style, Background bg, Dimension widthAndHeight, boolean fixedSize, Repository repository) {
		// reportIndex falls back to 0 when the request lacks it, and it forms part of the data-URL
		// cache key.
		int reportIndex = NetworkHelper.getHTTPRequestIntParameter(repository.getHttpServletRequest(), "reportIndex", 0);
		Map<String, String> styleMap = new HashMap<String, String>();
		// The Dimension values are truncated to int, so a width of 120.7 becomes 120.
		generateBackgroundStyle(styleMap, bg, repository, reportIndex, (int)widthAndHeight.getWidth(), (int)widthAndHeight.getHeight(), fixedSize);
		Set<Map.Entry<String, String>> entrySet = styleMap.entrySet();
		// A HashMap holds the styles, so the order of the CSS properties on the tag is not fixed.
		for (Map.Entry<String, String> entry : entrySet) {
			style.css(entry.getKey(), entry.getValue());
		}
	}
	
	public static JSONObject writeJSONBackground(Background bg, Repository repository, int reportIndex, int width, int height, boolean fixedSize) {
		Map<String, String> styleMap = new HashMap<String, String>();
		generateBackgroundStyle(styleMap, bg, repository, reportIndex, width, height, fixedSize);
		// A null background leaves the map empty, so the JSON object has no keys.
		return JSONObject.create(styleMap);
	}
	
	private static void generateBackgroundStyle(Map<String, String> styleMap, Background bg, Repository repository, int reportIndex, int width, int height, boolean fixedSize) {
		if (bg == null){
			return;
		}
		if (bg instanceof ColorBackground) {
			styleMap.put("background-color", StableUtils.javaColorToCSSColor(((ColorBackground)bg).getColor()));
		}else {
			// A non-color background needs a positive-area image, so a zero width or height
			// produces no style at all.
			if (width == 0 || height == 0) {
				return;
			}
			BufferedImage image = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = image.createGraphics();
			Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, width, height);
			// The background paints itself into the image. The Graphics2D is disposed once
			// painting is done.
			bg.paint(g2d, repository, rect);
			image.flush();
			g2d.dispose();
			
			if (!fixedSize) {
				// When the size is not fixed, the image is stretched to fill the element instead
				// of tiling or keeping its pixel size.
				styleMap.put("background-repeat", "no-repeat");
				styleMap.put("background-size", "100% 100%");
			}
			
			// The filter flag stays true only for an ImageBackground whose draw layout is 1 or 4.
			// Every other background type also keeps the default cell point (-1, -1).
			boolean correctPNG24Effect = bg instanceof ImageBackground;
			Point cellPoint = new Point(-1, -1);
			if (correctPNG24Effect) {		
				cellPoint = ((ImageBackground) bg).getCellPoint();
				int layout = ((ImageBackground)bg).getLayout4Draw();
				correctPNG24Effect = (layout == 1) || (layout == 4);
			}
			writeTagWithImageBackground(styleMap, reportIndex, image, repository, correctPNG24Effect, cellPoint);
		}
	}

	/**
	 * 为标签添加背景属性
	 * @param styleMap 样式表
	 * @param reportIndex 报表顺序id
	 * @param bg 背景图片
	 * @param repository 
	 * @param filterPNG24Image 是否过滤png:为true时，用透明滤镜过滤图片，图片会失真。
	 * @param cellPoint 单元格位置
	 */
	private static void writeTagWithImageBackground(Map<String, String> styleMap, int reportIndex, Image bg, Repository repository,
			boolean filterPNG24Image, Point cellPoint) {
		String url;
		// A registered BackgroundImageDisplayModeProcessor takes precedence over the session cache
		// and decides the URL by itself.
		BackgroundImageDisplayModeProcessor processor = StableFactory.getMarkedInstanceObjectFromClass("BackgroundImageDisplayModeProcessor", BackgroundImageDisplayModeProcessor.class);
		if (processor != null) {
			url = processor.changeDisplayMode(repository,bg,"image");
		}else{
			String SESSIONID = repository.getSessionID();
			// The cache is keyed by session, report index and cell point, and a miss falls back to
			// checking the image into the repository.
			url = ImageDataUrlCacheManager.getInstance().getImageDataUrl(SESSIONID, reportIndex, cellPoint);
			if (url == null){
				url = repository.checkoutObject(bg, "image");			
			}
		}
		// The repository's browser must be a Browser instance; any other provider makes this cast
		// throw ClassCastException.
		Browser b = (Browser) repository.getBrowser();
		// This branch applies only to IE below 9.0 in quirks mode with the filter flag set. The
		// image is loaded through AlphaImageLoader at its own size, and the plain background is
		// turned off.
		if (filterPNG24Image && b.isLowIEVersionQuicksModel()) {
			styleMap.put("background", "url(" + url + ") no-repeat");
			styleMap.put("_filter",
					"progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + url + "',sizingMethod='image')");
			styleMap.put("_background", "none");
		} else if (repository.getDevice().isMobile()) {
            // On mobile devices the bare URL is stored, without the url() wrapper the other
            // branches add.
            styleMap.put("background", url);
        } else {
			styleMap.put("background-image", "url(" + url + ")");
			styleMap.put("background-repeat", "no-repeat");
			// Old IE in quirks mode without the filter flag still gets an AlphaImageLoader, but
			// one that scales the image to the element.
			if (b.isLowIEVersionQuicksModel() && !filterPNG24Image){
				styleMap.put("filter",
						"progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + url + "',sizingMethod='scale')");
			}
		}
	}
	
	public static Tag createImageTag4RepoWithCheckVml(Image img, Dimension prefferedSize, Repository repository) {
		Tag tag = createNormaImageTag(img, prefferedSize, repository);
		// The onload hook is added only for IE below 7.0, the case where shouldConsiderVML is
		// true.
		if (repository.getBrowser().shouldConsiderVML()) {
			tag.attr("onload", "FR.correctPNG(this)");
		}
		return tag;
	}
	
	public static Tag createImageTagFromParentTag4RepoWithCheckVml(Image img, Dimension prefferedSize, Repository repository,
            Tag parent) {
        if (parent == null) {
            return createImageTag4RepoWithCheckVml(img, prefferedSize, repository);
        }

        String cvJSONStr = parent.getAttr("cv");
        JSONObject cvJSONO = null;
        try {
            if (cvJSONStr != null) {
                // A cv attribute that is not valid JSON is treated like a missing one: the empty
                // object has no attach_id, so the normal tag is built.
                cvJSONO = new JSONObject(cvJSONStr);
            } else {
                cvJSONO = JSONObject.create();
            }
        } catch (Exception e) {
            cvJSONO = JSONObject.create();
        }

        Object attachmentID = cvJSONO.opt("attach_id");
        if (attachmentID == null) {
            return createImageTag4RepoWithCheckVml(img, prefferedSize, repository);
        } else {
            // The ServletURLTransformer comes from the plugin extra-core agent. It may be absent,
            // in which case the servlet URL is used as it is.
            ExtraClassManagerProvider impl = PluginModule.getAgent(PluginModule.ExtraCore);
            ServletURLTransformer transformer = null;
            if (impl != null) {
                transformer = impl.getSingle("ServletURLTransformer");
            }

            String src = repository.getServletURL();
            if (transformer != null) {
                src = transformer.prefixForImage(src, "image");
            }

            // The img argument is ignored here. A servlet URL of "/app/report" with attach_id 42
            // gives src "/app/report?op=fr_attach&cmd=ah_image&id=42".
            return new Tag("img").css("width", prefferedSize.width + "px").css("height", prefferedSize.height + "px")
                    .css("border", "0").attr("src", src + "?op=fr_attach&cmd=ah_image&id=" + cvJSONO.opt("attach_id"));
        }
    }

	public static Tag createImageTag4RepoWithoutCheckVml(Image img, Dimension dim, Repository repository){
		return createNormaImageTag(img, dim, repository);
	}

	public static Tag createEmptyImageTag4RepoWithoutCheckVml(Dimension dim, Repository repository){
		// A null image is still checked out, so the src is whatever the repository returns for
		// null.
		return createNormaImageTag(null, dim, repository);
	}

	private static Tag createNormaImageTag(Image img, Dimension dim, Repository repository){
		// dim must be non-null, because its width and height are read directly.
		return new Tag("img")
					   .css("width", dim.width + "px")
					   .css("height", dim.height + "px")
					   .css("border", "0")
					   .attr("src", img == null ? repository.checkoutObject(null, "image") : repository.checkoutObject(img, "image"));
	}
}
