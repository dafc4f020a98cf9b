/*
 * Keeps chart preset styles as a name-to-object map plus the current style name, reads and writes
 * them as the chartPreStyle.xml resource, and serves one shared instance. On first use,
 * getProviderInstance builds that instance from the cluster state. A member gets an RPC proxy to
 * the main service; a leader or standalone server creates a local instance and fills it from the
 * XML file. Environment changes and reinit drop the instance so the next call rebuilds it, and
 * cluster sync can replace it. Two map keys and a boolean flag also decide whether a Baidu or a
 * Google map script tag is produced.
 */
package com.fr.base;

import com.fr.cluster.rpc.RPC;
import com.fr.cluster.stable.ClusterHelperFactory;
import com.fr.cluster.sync.PrepareCallback;
import com.fr.cluster.sync.Sync;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

public class ChartPreStyleServerManager extends XMLFileManager implements XMLReadable, XMLWriter, ChartPreStyleManagerProvider{

    private static final String XML_TAG = "ChartPreStyleServerManager";
    private static final String CHART_STYLE_FILE_NAME = "chartPreStyle.xml";
    /**
     * Shared instance handed out by getProviderInstance; null means the next call rebuilds it, and
     * it may be a local object or an RPC proxy.
     */
    private static ChartPreStyleManagerProvider styleManager = null;
    /**
     * writeXML casts every value to XMLable, so anything stored through putPreStyle must implement
     * it.
     */
    private ListMap preStyleMap = new ListMap();

    private String currentStyle = StringUtils.EMPTY;

    private Object styleEditing;
    /**
     * Both keys start present and empty; the key setters only write keys that are already in this
     * map.
     */
    private HashMap gisMapKeys = new HashMap(){
    	{
    		put("baiduKey","");
    		put("googleKey","");
    	}
    };
    /**
     * true lets only getBaiduSource build a script and false lets only getGoogleSource build one,
     * so a single value never enables both.
     */
    private boolean gisType = true;
    

    static{
        // Dropping the instance on each environment change makes the next lookup load the styles
        // of the new environment.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                ChartPreStyleServerManager.envChanged();
            }
        });
        // When the cluster syncs this file, the received object becomes the shared instance
        // directly, without rereading the XML.
        Sync.register(CHART_STYLE_FILE_NAME, new PrepareCallback() {
            public void done(Object obj) {
                styleManager = (ChartPreStyleServerManager) obj;
            }
        });
    }


    public static synchronized ChartPreStyleServerManager getInstance() {
        return (ChartPreStyleServerManager) getProviderInstance();
    }


    /**
     * Synchronized on the class together with envChanged and isClusterMember, so only one caller
     * rebuilds the instance after a reset.
     */
    public static synchronized ChartPreStyleManagerProvider getProviderInstance() {
        if (styleManager == null) {
            readChartPreStyle();
        }
        return styleManager;
    }
    
    private static synchronized void envChanged() {
        styleManager = null;
    } 

    
    private static void readChartPreStyle() {
        // isClusterMember runs only while no instance exists, and it is what creates one. On a
        // member it stores the RPC proxy and returns true, so nothing is read locally. Otherwise
        // it stores a fresh local instance, which the next two lines clear and load from the XML
        // file.
        if (styleManager == null && isClusterMember()) {
            return;
        }
        styleManager.clearPreStyles();
        styleManager.readXMLFile();
    }


    private static synchronized boolean isClusterMember() {
        switch (ClusterHelperFactory.getProvider().getClusterState()) {
            case MEMBER:
                String mainServiceIP = ClusterHelperFactory.getProvider().getMainServiceIP();
                // A member then works on the main service's data through this proxy instead of
                // keeping its own copy.
                styleManager = (ChartPreStyleManagerProvider) RPC.getProxy(ChartPreStyleServerManager.class, mainServiceIP);
                return true;
            case LEADER:
                styleManager = new ChartPreStyleServerManager();
                RPC.registerSkeleton(styleManager);
                return false;
            default:
                styleManager = new ChartPreStyleServerManager();
                return false;
        }
    }
    
    

    @Override
    public void putPreStyle(String name, Object obj) {
        preStyleMap.put(name, obj);
    }

    public void setCurrentStyle(String currentStyle) {
        this.currentStyle = currentStyle;
    }

    @Override
    public String getCurrentStyle() {
        return currentStyle;
    }

    @Override
    public void setStyleEditing(Object o){
        styleEditing = o;
    }

    @Override
    public Object getStyleEditing(){
        return styleEditing;
    }


    @Override
    public Iterator names() {
        return preStyleMap.keySet().iterator();
    }

    @Override
    public Object getPreStyle(Object o) {
        return preStyleMap.containsKey(o) ? preStyleMap.get(o) : null;
    }

    @Override
    public boolean containsName(Object o) {
        return preStyleMap.containsKey(o);
    }

    @Override
    public Object getDefaultPreStyle() {
        // Gives null when no style is stored under the current style name.
        return getPreStyle(getCurrentStyle());
    }


    @Override
    public void clearPreStyles() {
        preStyleMap.clear();
    }

    @Override
    public String fileName() {
        return CHART_STYLE_FILE_NAME;
    }
    
    public HashMap getGisMapKeys(){
    	return this.gisMapKeys;
    }
    
    public String getBaiduKey(){
    	if(gisMapKeys.containsKey("baiduKey")){
    		return (String)gisMapKeys.get("baiduKey");
    	}else{
    		return "";
    	}
    }
    
    public void setBaiduKey(String baiduKey){
    	if(gisMapKeys.containsKey("baiduKey")){
    		gisMapKeys.put("baiduKey",baiduKey);
    	}
    }
    
    public String getGoogleKey(){
    	if(gisMapKeys.containsKey("googleKey")){
    		return (String)gisMapKeys.get("googleKey");
    	}else{
    		return "";
    	}
    }
    
    public void setGoogleKey(String googleKey){
    	if(gisMapKeys.containsKey("googleKey")){
    		gisMapKeys.put("googleKey",googleKey);
    	}
    }
    
    /**
     * 返回百度地图的js引用代码
     * @return
     */
    public String getBaiduSource(){
    	String key = getBaiduKey();
		// Builds the tag only for a non-blank key with gisType true. Once the tag is built the key
		// is reset to empty, so a second call returns an empty string until setBaiduKey runs
		// again.
		if(StringUtils.isBlank(key)||gisType == false){
			return "";
		}else{
			String url = "http://api.map.baidu.com/api?v=2.0&ak=" + key;
			String script = "<script type=\"text/javascript\" src=\"" + url + "\"></script>";
			setBaiduKey("");
			return script;
		}
	}
    
    public String findBaiduSource(){
		return getBaiduSource();
	}
    
    public String findGoogleSource(){
		return getGoogleSource();
	}
    
    /**
     * 返回谷歌地图的js引用代码
     * @return
     */
    public String getGoogleSource(){
    	String key = getGoogleKey();
		// Works like getBaiduSource but needs gisType false, and it likewise empties the key after
		// building the tag.
		if(StringUtils.isBlank(key) || gisType){
			return "";
		}else{
			String url = "http://maps.googleapis.com/maps/api/js?key="+key+"&sensor=false";
			String script = "<script type=\"text/javascript\" src=\"" + url + "\"></script>";
			setGoogleKey("");
			return script;
		}
	}
    
    public void setGisType(boolean gisType){
    	this.gisType = gisType;
    }

    /**
     * Writes the shared instance, not necessarily this object, and does nothing when no Env is
     * set. Failures are only logged: an IOException logs a localized text and any other exception
     * logs its message.
     */
    public void writerPreChartStyle() {
        Env env = FRContext.getCurrentEnv();
        if(env == null){
            return;
        }
        try {
            env.writeResource(styleManager);
        } catch (IOException ioe) {
            FRLoggerFactory.getLogger().error(InterProviderFactory.getProvider().getLocText(new String[]{"Chart", "Style", "Failed"}));
        } catch (Exception e) {
        	FRLoggerFactory.getLogger().error(e.getMessage());
        }
    }

    @Override
    public void readFromInputStream(InputStream in) throws Exception{
        // Works on the shared instance rather than this object. The map is cleared first so only
        // the styles in the stream remain, and the result is then written back as a resource.
        styleManager.clearPreStyles();
        XMLTools.readInputStreamXML(styleManager,in);
        GeneralContext.getEnvProvider().writeResource(styleManager);
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals("CPSattr", tagName)) {
                this.setCurrentStyle(reader.getAttrAsString("currentStyle", StringUtils.EMPTY)) ;

            } else if(ComparatorUtils.equals("OnePreStyle", tagName)) {

                // The name is read before descending so the nested reader can store each OnePre
                // child under it; a style with an empty name is read but dropped.
                final String name = reader.getAttrAsString("name", StringUtils.EMPTY);
                reader.readXMLObject(new XMLReadable(){
                    public void readXML(XMLableReader reader) {
                        String tagName = reader.getTagName();
                        if (ComparatorUtils.equals(tagName, "OnePre")) {
                            XMLable xmlable = GeneralXMLTools.readXMLable(reader);
                            if(StringUtils.isNotEmpty(name)){
                                putPreStyle(name, xmlable);
                            }
                        }
                    }

                });
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);

        writer.startTAG("CPSattr").attr("currentStyle", getCurrentStyle()).end();

        if (!preStyleMap.isEmpty()) {
            // Each entry becomes an OnePreStyle element named by the key's toString, wrapping its
            // value as a OnePre child, which is the shape readXML accepts.
            for (Object o : preStyleMap.keySet()) {
                writer.startTAG("OnePreStyle").attr("name", o.toString());

                GeneralXMLTools.writeXMLable(writer, (XMLable) preStyleMap.get(o), "OnePre");
                writer.end();
            }
        }
        writer.end();
    }
    

    public boolean writeResource() throws Exception {
        return FRContext.getCurrentEnv().writeResource(ChartPreStyleServerManager.getProviderInstance());
    }

    /**
     * Forces a rebuild for the current cluster state: the reset comes first, then the lookup
     * creates and loads a new instance.
     */
    public static void reinit() {
        ChartPreStyleServerManager.envChanged();

        ChartPreStyleServerManager.getProviderInstance();
    }
}
