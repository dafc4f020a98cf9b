/*
 * Base behaviour shared by backgrounds: painting, JSON and XML export, and web CSS output all go
 * through a two-argument paint(Graphics, Shape) that this class leaves to subclasses. JSON export
 * starts from a "backgroundType" entry and can add a Base64 PNG rendered at a given size. The web
 * config renders a fixed-size tile into the Repository and repeats it. The remaining hooks are
 * no-ops or return this, so subclasses override only the behaviour they need.
 */
package com.fr.base.background;

import com.fr.base.Base64;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public abstract class AbstractBackground implements Background {
    private static final long serialVersionUID = 383043117498931335L;

    /**
     * Side length in pixels of the square tile that createJSONConfig renders and tiles as a CSS
     * background.
     */
    public static final int DEFAULT_SIZE = 160;

    /**
     * 绘画
     *
     * @param g2d  g2d
     * @param r    r
     * @param rect 绘画区域
     */
    public void paint(Graphics g2d, Repository r, Shape rect) {
        // The Repository is ignored here; subclasses that need session data override this
        // three-argument form.
        paint(g2d, rect);
    }

    /**
     * 对layout的宽高进行监听
     *
     * @param width  改变的宽度
     * @param height 改变的高度
     */
    public void layoutDidChange(int width, int height) {
    }

    /**
     * 修正hashCode，默认原样返回
     *
     * @param hashCode hashCode
     * @return 修正后的hashCode
     */
    public int fixHashCode(int hashCode) {
        // Identity by default, so backgrounds with no special hashing keep the value they are
        // given.
        return hashCode;
    }

    /**
     * 克隆.
     *
     * @return 克隆后的对象.
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so reference fields stay shared between the
        // original and the copy.
        return super.clone();
    }

    /**
     * 到Json对象
     *
     * @return Json对象
     * @throws JSONException 转化异常
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // getBackgroundType is supplied by the concrete subclass and tells consumers of the JSON
        // which kind of background this is.
        jo.put("backgroundType", getBackgroundType());
        return jo;
    }

    /**
     * toJson对象
     * @param sessionIDInfor sessionID
     * @return json
     * @throws JSONException 异常
     */
    public JSONObject toJSONObject(Repository sessionIDInfor)
            throws JSONException {

        // Session information is ignored; the output matches the no-argument form.
        return toJSONObject();
    }

    public JSONObject toJSONObject(Repository sessionIDInfor, Dimension dimension)
            throws JSONException {
        JSONObject jo = toJSONObject();
        // dimension must be non-null; a zero width or height yields no image, e.g. Dimension(0,
        // 50) leaves only "backgroundType" in the result.
        BufferedImage bImage = createBufferedImage(dimension.width, dimension.height);
        if (bImage != null) {
            jo.put("image", Base64.encode(bImage, "png"));
        }
        return jo;
    }

    /**
     * Renders this background through the two-argument paint onto a transparent ARGB canvas of the
     * given size.
     */
    protected BufferedImage createBufferedImage(int width, int height) {
        // Guards only against zero dimensions, for which no canvas is created and null is
        // returned; negative sizes are not checked here.
        if (width == 0 || height == 0) {
            return null;
        }

        BufferedImage image = CoreGraphHelper.createBufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        paint(g2d, new Rectangle2D.Double(0, 0, width, height));
        image.flush();
        g2d.dispose();
        return image;
    }

    /**
     * 读取额外属性，默认不读取
     *
     * @param xmlableReader XML读取对象
     * @return 背景本身
     */
    public Background readAdditionalAttr(XMLableReader xmlableReader) {
        return this;
    }

    /**
     * 写XML
     *
     * @param xmlPrintWriter XML输出流
     */
    public void writeAdditionalAttr(XMLPrintWriter xmlPrintWriter) {
        // 默认实现，写入Class信息。
        xmlPrintWriter.classAttr(this.getClass());
    }

    /**
     *
     * 对背景进行预处理操作，默认不处理
     * @param g 流
     * @param r 仓库
     * @param point 点
     * @param width 宽
     * @param height 高
     */
    public void preDealBackground(Graphics g, Repository r, Point point, int width, int height) {
    }

    /**
     * 导出时遍历背景，默认返回自身
     * @param holder 控件
     * @return 背景
     */
    public Background traverseForExport(ObjectHolder holder){
        return this;
    }

    public JSONObject createJSONConfig(Repository sessionIDInfor) throws JSONException {
        // Unlike createBufferedImage, paintImage passes the Repository to paint and does no
        // zero-size check.
        BufferedImage defaultImg = paintImage(sessionIDInfor, DEFAULT_SIZE, DEFAULT_SIZE);
        StringBuffer sb = new StringBuffer();
        // checkoutObject's returned string becomes the CSS url, so the result looks like
        // "url(<ref>) repeat " with the tile repeated in both directions.
        sb.append("url(").append(sessionIDInfor.checkoutObject(defaultImg, "image")).append(") ");
        sb.append("repeat ");

        return JSONObject.create().put("background", sb.toString());
    }

    /**
     * Draws through the three-argument paint so subclasses that use the Repository can take part;
     * the Graphics is disposed once drawing is done.
     */
    public BufferedImage paintImage(Repository sessionIDInfor, int width, int height) {
        BufferedImage image = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        paint(g2d, sessionIDInfor, new Rectangle2D.Double(0, 0, width, height));
        image.flush();
        g2d.dispose();
        return image;
    }
}
