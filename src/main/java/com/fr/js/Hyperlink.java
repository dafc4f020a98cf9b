package com.fr.js;

import com.fr.base.BaseFormula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A link to another page: where it opens (target frame, size of a new window, title) and the
 * parameters it passes. XML nodes: {@code <TargetFrame>}, {@code <Features width height/>},
 * {@code <Title>}.
 */
public abstract class Hyperlink extends AbstractJavaScript {

    /**
     * "_blank" opens a new window; readXML keeps this value when TargetFrame has no text.
     */
    private String targetFrame = "_blank";

    /**
     * Zero or less leaves the size to the browser: features4NewWindow leaves it out.
     */
    private int windowWidth = 0;

    private int windowHeight = 0;

    private String title = "";

    public String getTargetFrame() {
        return targetFrame;
    }

    public void setTargetFrame(String targetFrame) {
        this.targetFrame = targetFrame;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return the features for window.open, e.g. "width=400,height=300"; empty for the browser's
     * own size
     */
    public String features4NewWindow() {
        StringBuilder sb = new StringBuilder();
        // Example: width 400 and height 0 give "width=400"; width 0 and height 300 give
        // "height=300", with no leading comma.
        if (windowWidth > 0) {
            sb.append("width=").append(windowWidth);
        }
        if (windowHeight > 0) {
            sb.append(sb.length() > 0 ? "," : "").append("height=").append(windowHeight);
        }
        return sb.toString();
    }

    /**
     * @return whether the link sends its parameters by POST
     */
    protected boolean isPost() {
        return false;
    }

    /**
     * @return the kind of the link for the client
     */
    protected abstract String getHyperlinkType();

    /**
     * @return the link for the client: type, target, feature, title, post and para
     */
    public JSONObject createJSONObject(Repository repository) throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("type", getHyperlinkType());
        jo.put("target", targetFrame);
        jo.put("feature", features4NewWindow());
        jo.put("title", title);
        jo.put("post", isPost());
        JSONObject para = JSONObject.create();
        // The link's parameters are put into JSON without HTML encoding.
        para2JSON(para, false);
        jo.put("para", para);
        return jo;
    }

    /**
     * Puts the parameters of the page the link is on (its request and paraMap) into jo.
     *
     * @param htmlEncode whether text values are HTML encoded
     */
    protected void putExtendParameters(Repository repository, JSONObject jo, boolean htmlEncode) throws JSONException {
        // Request parameters go first and paraMap second, so a paraMap entry replaces a request
        // parameter of the same name.
        HttpServletRequest req = repository == null ? null : repository.getHttpServletRequest();
        if (req != null) {
            for (Iterator it = req.getParameterMap().entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                String[] values = (String[]) entry.getValue();
                // Only the first value of a multi-valued request parameter is used.
                if (values != null && values.length > 0) {
                    jo.put(String.valueOf(entry.getKey()), value4JSON(values[0], htmlEncode));
                }
            }
        }
        for (Iterator it = paraMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            // A null value removes the key, including one put from the request above.
            jo.put(String.valueOf(entry.getKey()), value4JSON(entry.getValue(), htmlEncode));
        }
    }

    /**
     * Puts the link's own parameters into jo; formulas are evaluated against paraMap.
     *
     * @param htmlEncode whether text values are HTML encoded
     */
    protected void para2JSON(JSONObject jo, boolean htmlEncode) throws JSONException {
        ParameterProvider[] parameters = getParameters();
        if (parameters.length == 0) {
            return;
        }
        Calculator calculator = Calculator.createCalculator();
        // The namespace is pushed only when there are page values; otherwise formulas are
        // evaluated without them.
        if (!paraMap.isEmpty()) {
            calculator.pushNameSpace(ParameterMapNameSpace.create(paraMap));
        }
        for (int i = 0; i < parameters.length; i++) {
            Object value = parameters[i].getValue();
            if (value instanceof BaseFormula) {
                // A formula that fails to evaluate is logged and sent as null, which put turns
                // into an absent key.
                try {
                    value = ((BaseFormula) value).evalValue(calculator);
                } catch (UtilEvalError e) {
                    FRLoggerFactory.getLogger().error(e.getMessage(), e);
                    value = null;
                }
            }
            // A later parameter with the same name replaces an earlier one.
            jo.put(parameters[i].getName(), value4JSON(value, htmlEncode));
        }
    }

    private static Object value4JSON(Object value, boolean htmlEncode) {
        // Only strings are encoded; numbers, booleans and other values pass through unchanged.
        if (htmlEncode && value instanceof String) {
            return CodeUtils.htmlEncode((String) value);
        }
        return value;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // super has already taken the Parameters child; each call sees one child element.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("TargetFrame".equals(tagName)) {
                String value = reader.getElementValue();
                if (value != null) {
                    targetFrame = value;
                }
            } else if ("Features".equals(tagName)) {
                windowWidth = reader.getAttrAsInt("width", 0);
                windowHeight = reader.getAttrAsInt("height", 0);
            } else if ("Title".equals(tagName)) {
                String value = reader.getElementValue();
                // Missing text sets the title to "" instead of null, while a missing TargetFrame
                // text keeps the old value.
                title = value == null ? "" : value;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // setTargetFrame may set null; then no TargetFrame is written and reading it back gives
        // "_blank".
        if (targetFrame != null) {
            writer.startTAG("TargetFrame").textNode(targetFrame).end();
        }
        // Features is always written, even as 0 and 0, so reading back restores the window size
        // exactly.
        writer.startTAG("Features").attr("width", windowWidth).attr("height", windowHeight).end();
        if (title != null && title.length() > 0) {
            writer.startTAG("Title").textNode(title).end();
        }
    }

    /**
     * hashCode from AbstractJavaScript covers only the parameters, which still agrees with this
     * equals because equal links have equal parameters.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Hyperlink) || !super.equals(obj)) {
            return false;
        }
        Hyperlink other = (Hyperlink) obj;
        return ComparatorUtils.equals(targetFrame, other.targetFrame)
                && ComparatorUtils.equals(title, other.title)
                && windowWidth == other.windowWidth && windowHeight == other.windowHeight;
    }
}
