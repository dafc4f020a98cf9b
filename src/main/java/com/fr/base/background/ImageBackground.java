/*
 * Image background that fills a shape with a texture made by drawing the image according to a
 * layout code and an optional target size. A stored layout drives serialisation, while a drawing
 * layout recomputed by layoutDidChange can override it when painting. It reads and writes its
 * attributes and an image child in XML, emits JSON with the image as Base64 PNG, and builds a CSS
 * background config whose url comes from the Repository or a registered processor. Layouts 2 and 4
 * get extra CSS keys, handled differently for old IE versions.
 */
package com.fr.base.background;

import com.fr.base.Base64;
import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.general.Background;
import com.fr.general.ImageWithSuffix;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.ImageLayoutDescriptionProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingConstants;

/**
 * 图片背景.
 */
public class ImageBackground extends AbstractBackground {

    /**
     * May be null; getImage then returns null and the paint methods return without drawing.
     */
    private ImageWithSuffix image = null;
    /**
     * Layout code; every constructor overwrites the initial 1, with 0 when none is given.
     * readAdditionalAttr defaults to 3 when the attribute is missing.
     */
    private int layout = 1;
    /**
     * A stored 1 means "not set": getLayout4Draw then falls back to layout.
     */
    private int layout4Draw = 1;
    /**
     * -1 means no width is given; drawing code casts it to int, so fractional values are
     * truncated.
     */
    private double specifiedImageWidth = -1;// 指定的图片宽度
    private double specifiedImageHeight = -1;// 指定的图片高度

    /**
     * Added by createPaint when the shape's bounds truncate to a width of zero or less.
     */
    private static final int PAINT_WIDTH_OFFSET = 40;// 区域宽度不大于0时补充的宽度
    private static final int PAINT_HEIGHT_OFFSET = 40;// 区域高度不大于0时补充的高度
    /**
     * Starts at (-1, -1); this class only stores and returns it.
     */
    private Point cellPoint = new Point(-1, -1);// 当前背景是由哪个cell引发的

    /**
     * 默认的构造函数
     */
    public ImageBackground() {
        // Both constructor chains reach a layout of 0.
        this(null);
    }

    /**
     * 构造函数
     *
     * @param image 图像
     */
    public ImageBackground(Image image) {
        this(image, 0);
    }

    /**
     * @param image  图片
     * @param layout 排列方式
     */
    public ImageBackground(Image image, int layout) {
        // Wraps the raw Image so it is stored in the same form as the ImageWithSuffix constructors
        // use.
        setImage(new ImageWithSuffix(image));
        setLayout(layout);
    }

    /**
     * 图片背景
     *
     * @param image  图片
     */
    public ImageBackground(ImageWithSuffix image) {
        this(image, 0);
    }

    /**
     * @param image  图片
     * @param layout 布局类型
     */
    public ImageBackground(ImageWithSuffix image, int layout) {
        // Stores the given reference as is; null is allowed.
        this.image = image;
        this.layout = layout;
    }

    /**
     * 获取图像
     *
     * @return 图像
     */
    public Image getImage() {
        return image == null ? null : image.getImage();
    }

    /**
     * 获取图片带后缀
     *
     * @return 图片
     */
    public ImageWithSuffix getImageWithSuffix() {
        return image;
    }

    /**
     * 设置图像
     *
     * @param image 图像
     */
    public void setImage(Image image) {
        this.image = new ImageWithSuffix(image);
    }

    /**
     * 设置图片
     *
     * @param image 图片
     */
    public void setImage(ImageWithSuffix image) {
        this.image = image;
    }

    /**
     * 获取样式
     *
     * @return 样式
     */
    public int getLayout() {
        return layout;
    }

    public int getLayout4Draw() {
        // Example: with layout 3 and layout4Draw 1 the result is 3; after layoutDidChange stores
        // 2, the result is 2.
        return (layout4Draw == 1) ? layout : layout4Draw;
    }

    public void setLayout4Draw(int layout4Draw) {
        this.layout4Draw = layout4Draw;
    }

    /**
     * 设置样式
     *
     * @param layout 图片样式
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    public Point getCellPoint() {
        return cellPoint;
    }

    public void setCellPoint(Point cellPoint) {
        this.cellPoint = cellPoint;
    }

    /**
     * 默认图片.
     *
     * @return 背景默认图片.
     */
    public Image getDefaultImage() {
        // Casting the specified sizes to int makes -1 the "unspecified" marker. When both are
        // unspecified the original image is returned without re-rendering.
        int width = (int) specifiedImageWidth;
        int height = (int) specifiedImageHeight;
        if (width == -1 && height == -1) {
            return getImage();
        }
        // A missing dimension takes the image's own size, so the image must be non-null here.
        // Example: specified width 200, height -1, image 100x50 gives a 200x50 canvas.
        if (width == -1) {
            width = getImage().getWidth(null);
        }
        if (height == -1) {
            height = getImage().getHeight(null);
        }
        BufferedImage image = CoreGraphHelper.createBufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        // Renders through createPaint, so the drawing layout and the specified size both apply to
        // the returned image.
        paint(g2d, new Rectangle2D.Double(0, 0, width, height));
        image.flush();
        g2d.dispose();
        return image;
    }

    /**
     * 得到指定的图片宽度
     *
     * @return 图片的宽度
     */
    public double getSpecifiedImageWidth() {
        return specifiedImageWidth;
    }

    /**
     * 设置指定的图片宽度
     *
     * @param specifiedImageWidth 图片的宽度
     */
    public void setSpecifiedImageWidth(double specifiedImageWidth) {
        this.specifiedImageWidth = specifiedImageWidth;
    }

    /**
     * 得到指定的图片高度
     *
     * @return 图片的高度
     */
    public double getSpecifiedImageHeight() {
        return specifiedImageHeight;
    }

    /**
     * 设置指定的图片高度
     *
     * @param specifiedImageHeight 图片的高度
     */
    public void setSpecifiedImageHeight(double specifiedImageHeight) {
        this.specifiedImageHeight = specifiedImageHeight;
    }

    /**
     * 绘画背景.
     *
     * @param pg1 画板.
     * @param rect 绘画区域.
     */
    public void paint(Graphics pg1, Shape rect) {
        // No image or no shape means nothing is drawn.
        if (getImage() == null || rect == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) pg1;
        // The caller's Paint is restored afterwards so the texture does not leak into later
        // drawing on the same Graphics.
        Paint oldPaint = g2d.getPaint();
        // isNotSupportARGB selects an opaque RGB texture instead of an ARGB one for targets
        // without alpha support.
        g2d.setPaint(createPaint(rect, StableUtils.isNotSupportARGB(g2d)));
        g2d.fill(rect);
        g2d.setPaint(oldPaint);
    }

    /**
     * 用图片纹理绘制图形轮廓
     * 
     * @param pg1 Graphics
     * @param rect Shape
     */
    public void drawWithGradientLine(Graphics pg1, Shape rect) {
        if (getImage() == null || rect == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) pg1;
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(createPaint(rect, StableUtils.isNotSupportARGB(g2d)));
        g2d.draw(rect);
        g2d.setPaint(oldPaint);
    }

    /**
     * 当前背景所对应的图片展现样式判断
     * 
     * @param width 当前背景宽
     * @param height 当前背景高
     */
    public void layoutDidChange(int width, int height) {
        // Only the drawing layout changes; the stored layout, which is serialised and used for
        // CSS, stays as it is.
        this.setLayout4Draw(StableUtils.changeImageLayout4Draw(getImage(), width, height, getLayout()));
    }

    /**
     * 创建图片纹理画笔
     *
     * @param shape 图形
     * @param notSupportARGB 不支持
     * @return 纹理画笔
     */
	private Paint createPaint(Shape shape, boolean notSupportARGB) {
        // getBounds2D returns a rectangle that is safe to modify here. Bounds that truncate to
        // zero are padded because BufferedImage rejects zero sizes. Example: bounds 0x30 give a
        // 40x30 texture.
        Rectangle2D rect = shape.getBounds2D();
        if ((int)rect.getWidth() <= 0) {
            rect.setRect(rect.getX(), rect.getY(), rect.getWidth() + PAINT_WIDTH_OFFSET, rect.getHeight());
        }
        if ((int)rect.getHeight() <= 0) {
            rect.setRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight() + PAINT_HEIGHT_OFFSET);
        }
        // The texture is exactly one tile the size of the bounds, anchored at the bounds'
        // top-left, so the fill shows the image once, aligned with the shape.
        BufferedImage image = new BufferedImage((int) rect.getWidth(), (int) rect.getHeight(), notSupportARGB ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        // The image is laid out inside the tile by the drawing layout, aligned left and top, at
        // the specified size (-1 when unset).
        GraphHelper.paintImage(g2d, (int) rect.getWidth(),
                (int) rect.getHeight(), getImage(), getLayout4Draw(),
                SwingConstants.LEFT, SwingConstants.TOP,
                (int) getSpecifiedImageWidth(), 
                (int) getSpecifiedImageHeight(), notSupportARGB);
        g2d.dispose();
        return new TexturePaint(image, rect);
    }

    /**
     * rect must be non-null. Clips to rect and moves the origin to its top-left, then draws with
     * the image shifted by the scroll offsets sx and sy. This uses the stored layout rather than
     * the drawing layout and always assumes ARGB support.
     */
    public void paint4Scroll(Graphics g2d, Shape rect, int sx, int sy) {
        if (getImage() == null) {
            return;
        }

        Rectangle2D rect2D = rect.getBounds2D();
        Graphics2D g = (Graphics2D) g2d;
        Shape oldcp = g.getClip();
        g.clip(rect);
        g.translate(rect2D.getX(), rect2D.getY());
        GraphHelper.paintImageMoved(g, (int) rect2D.getWidth(),
                (int) rect2D.getHeight(), getImage(), this.getLayout(),
                SwingConstants.LEFT, SwingConstants.TOP,
                (int) getSpecifiedImageWidth(), 
                (int) getSpecifiedImageHeight(), sx, sy, false  );

        // 恢复坐标原点和裁剪区域
        g.translate(-rect2D.getX(), -rect2D.getY());
        // The translation is undone first so the old clip is restored in the caller's coordinates;
        // clip() had intersected with any clip already present.
        g.setClip(oldcp);
    }

    /**
     * 重写equal方法
     *
     * @param o 需要比较的对象
     * @return 是否相等
     */
    public boolean equals(Object o) {
        // Equality covers layout, image content (via BaseUtils.imageEquals) and the specified
        // sizes; layout4Draw and cellPoint are not compared.
        if (!(o instanceof ImageBackground)) {
            return false;
        }
        ImageBackground cp = (ImageBackground) o;
        return getLayout() == cp.getLayout()
                && BaseUtils.imageEquals(getImage(), cp.getImage())
                && (getSpecifiedImageWidth() == cp.getSpecifiedImageWidth())
                && (getSpecifiedImageHeight() == cp.getSpecifiedImageHeight());

    }

    /**
     * 到JSON
     */
    public JSONObject toJSONObject() throws JSONException {
        // Adds the stored layout, the specified sizes and the image as Base64 PNG; the natural
        // image size is added only when an image exists.
        JSONObject jo = super.toJSONObject();
        jo.put("layout", layout);
        jo.put("specifiedImageHeight", specifiedImageHeight);
        jo.put("specifiedImageWidth", specifiedImageWidth);
        jo.put("image", Base64.encode(getImage(), "png"));
        if(getImage() != null) {
        	jo.put("imgWidth", getImage().getWidth(null));
        	jo.put("imgHeight", getImage().getHeight(null));
        }
        return jo;
    }
    
    /**
     * 到JSON对象
     *
     * @param sessionID sessionID
     * @param unused 未使用
     * @return JSON对象
     */
    public JSONObject toJSONObject(Repository sessionID, Dimension unused)
            throws JSONException {
    	// The dimension is ignored because the image is already embedded by toJSONObject, so
    	// nothing is rendered at a requested size.
    	return toJSONObject();
    }

    @Override
    public String getBackgroundType() {
       // Same string as the "name" attribute that writeAdditionalAttr writes.
       return "ImageBackground";
    }

 	/**
 	 * Missing attributes fall back to -1, -1 and layout 3; the names match those written by
 	 * writeAdditionalAttr.
 	 */
 	public Background readAdditionalAttr(XMLableReader reader) {
		setSpecifiedImageWidth(reader.getAttrAsDouble("specifiedImageWidth",
				-1));
		setSpecifiedImageHeight(reader.getAttrAsDouble(
				"specifiedImageHeight", -1));
		setLayout(reader.getAttrAsInt("layout", 3));
		/* 	读取子标签中的图片 */
		reader.readXMLObject(new XMLReadable()
		{
			// Only child nodes are handled. Each recognised tag replaces the image, so when
			// several are present the last one read wins.
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					// "IM" and "Image" are read with different GeneralXMLTools readers. "FRImage"
					// uses the suffix from its "fm" attribute (default "png") and is read into an
					// ImageWithSuffix.
					if (reader.getTagName().equals("IM")) {
						Image dx = GeneralXMLTools.readImage(reader);
						setImage(new ImageWithSuffix(dx));
					} else if ("Image".equals(reader.getTagName())) {
						Image dx = GeneralXMLTools.deprecatedReadImage(reader);
						setImage(new ImageWithSuffix(dx));
					} else if ("FRImage".equals(reader.getTagName())) {
						String suffix = reader.getAttrAsString("fm", "png");
						ImageWithSuffix imws = new ImageWithSuffix(suffix);
						imws = (ImageWithSuffix) reader.readXMLObject(imws);
						setImage(imws);
					}
				}
			}
		});
		return this;
	}

    public void writeAdditionalAttr(XMLPrintWriter writer) {
        // super.writeAdditionalAttr is not called, so no class attribute is written here.
        writer.attr("name", "ImageBackground");
        writer.attr("specifiedImageWidth", getSpecifiedImageWidth())
              .attr("specifiedImageHeight", getSpecifiedImageHeight())
              .attr("layout", getLayout());
        // image可能为null
        if (this.image != null) {
            // With no image, no child tag is written, and reading leaves whatever image the object
            // already had.
            this.image.writeXML(writer);
        }
    }

    /**
     * Builds "url(<ref>) <layout description>". Example: layout 0 gives "url(<ref>) repeat" under
     * the single key "background".
     */
    public JSONObject createJSONConfig(Repository sessionIDInfor) throws JSONException {
        StringBuffer sb = new StringBuffer();
        String url= createImageURL(sessionIDInfor);
        sb.append("url(").append(url).append(") ");
        sb.append(createImageLayoutDescription(getLayout()));

        int layou=getLayout();
        // Stretch (2) and adaptive (4) cannot be expressed by the shorthand alone, so they get
        // browser-specific extra keys.
        if(layou==4  || layou==2 ){
            return adjustBackgroundJson(sessionIDInfor,url, sb,layou);
        }else {
            return JSONObject.create().put("background", sb.toString());
        }



    }
    private String createImageURL(Repository sessionIDInfor){
        // A registered BackgroundImageDisplayModeProcessor takes over URL creation. Otherwise the
        // rendered default image is checked into the Repository under the "image" type.
        BackgroundImageDisplayModeProcessor processor = StableFactory.getMarkedInstanceObjectFromClass
                ("BackgroundImageDisplayModeProcessor",BackgroundImageDisplayModeProcessor.class);
        if(processor!=null){
            return processor.changeDisplayMode(sessionIDInfor, getDefaultImage(), "image");
        }else {
            return sessionIDInfor.checkoutObject(getDefaultImage(), "image");
        }

    }

    private  JSONObject  adjustBackgroundJson(Repository sessionIDInfor, String url, StringBuffer sb, int layouttype) throws JSONException {
        JSONObject jo=JSONObject.create();
        // For old IE versions sizing uses the AlphaImageLoader filter with sizingMethod scale
        // instead of CSS; background-image is set to none and the layout number and url are passed
        // along.
        if(sessionIDInfor.getBrowser().isLowIEVersion()){
            jo.put("type",layouttype);
            jo.put("url", url);
            jo.put("background",sb.toString());
            jo.put("background-repeat","no-repeat");
            jo.put("background-image","none");
            jo.put("filter","progid:DXImageTransform.Microsoft.AlphaImageLoader(src='"+url+  "',sizingMethod='scale')");
            return jo;
        }else{
            jo.put("background",sb.toString());
            // Only 2 and 4 reach this switch. Layout 2 stretches to the full box; layout 4 fits
            // the image inside it, centred.
            switch (layouttype){
                case 2:
                    jo.put("background-size","100% 100%");
                    break;
                case 4:
                    jo.put("background-size","contain");
                    jo.put("background-position", "center");
                    break;
            }
        }
        return jo;
    }

    private static String createImageLayoutDescription(int layoutInt){
        // A plugin's ImageLayoutDescriptionProcessor wins when it returns a non-empty string.
        // Otherwise the fixed table applies and unknown codes give "", leaving only the url in the
        // CSS.
        ExtraClassManagerProvider extraClassManager = PluginModule.getAgent(PluginModule.ExtraCore);
        if(extraClassManager != null){
            ImageLayoutDescriptionProcessor imageLayoutDescriptionProcessor = extraClassManager.getSingle("ImageLayoutDescriptionProcessor");
            if(imageLayoutDescriptionProcessor != null){
                 String result = imageLayoutDescriptionProcessor.getCustomLayoutDescription(layoutInt);
                if(StringUtils.isNotEmpty(result)){
                    return result;
                }
            }
        }
        switch (layoutInt) {
            //平铺
            case 0:
                return "repeat";
            case 1:
                return "no-repeat center";
            //拉伸
            case 2:
                return "no-repeat center";
            case 3:
                return "no-repeat";
            //自适应
            case 4:
                return "no-repeat";
            default:
                return "";
        }
    }


}
