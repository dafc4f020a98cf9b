/*
 * Classifies the client behind a request from its User-Agent header, a terminal header and the
 * __boxModel__ parameter. It then answers layout and capability questions for the HTML writers.
 * resolve lowercases the agent, tries uaPatterns in order and keeps the name and version of the
 * first match. The query methods combine those fields through isIE, versionLessThan and
 * isQuirksModel. resolve sets all fields once, and only browser and terminal have setters to
 * change them afterwards.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.html.Tag;
import com.fr.stable.web.BrowserProvider;
import com.fr.web.utils.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class Browser implements BrowserProvider {
	// Use the correct browser in the following order:
	private static Pattern[] uaPatterns = {
		Pattern.compile("(webkit)[ \\/]([\\w.]+)"),
		Pattern.compile("(opera)(?:.*version)?[ \\/]([\\w.]+)"),
		// Opera can sometimes report as Explorer when spoofing
		Pattern.compile("(msie) ([\\w.]+)"),
		Pattern.compile("(mozilla)(?:.*? rv:([\\w.]+))?")
	};

	private String userAgent;
	private String browser;
    private String terminal;
	private String version;
	
	/**
	 * Standards mode is the default, and only resolve can switch it off.
	 */
	private boolean boxModel = true;
	
	public static Browser resolve(HttpServletRequest request) {
		
		// A missing header turns into the text "null" through String.valueOf, so userAgent is
		// never null here. It is lowercased to match the lowercase patterns.
		String userAgent = String.valueOf(request.getHeader("user-agent")).toLowerCase();
        Object terminalHeader = request.getHeader("terminal");
        // A missing terminal header is replaced by the string form of an empty JSONObject, so
        // toString can parse it back.
        if (terminalHeader == null) {
            terminalHeader = com.fr.json.JSONObject.create();
        }
        String terminal = String.valueOf(terminalHeader).toLowerCase();

		Browser b = new Browser();
		b.userAgent = userAgent;
        b.terminal = terminal;
		
		// The first pattern that matches wins. A WebKit agent also contains "mozilla", so
		// "mozilla/5.0 ... applewebkit/537.36" resolves to "webkit" and "537.36". A mozilla match
		// without "rv:" leaves version null.
		for (int i = 0; i < uaPatterns.length; i++) {
			Matcher matcher = uaPatterns[i].matcher(userAgent);
			if (matcher.find()) {
				b.browser = matcher.group(1);
				b.version = matcher.group(2);
				break;
			}
		}
		
		// 提交参数__boxModel__为false时表示怪异模式
		if("false".equals(WebUtils.getHTTPRequestParameter(request, "__boxModel__"))) {
			// Only the exact value "false" selects quirks mode; any other value, or none, keeps
			// standards mode.
			b.boxModel = false;
		}

		return b;
	}
	

	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * Serve user's browser name.
	 *
	 * @return Browser name.
	 */
	public String getBrowser() {
		return browser;
	}
	
	public void setBrowser(String browser){
        this.browser = browser;
    }

    /**
     * Serve user's browser's terminal name.
     *
     * @return Terminal name.
     */
    public String getTerminal(){
        return terminal;
    }

    public void setTerminal(String terminal){
        this.terminal = terminal;
    }
	
	public boolean supportBoxModel(){
		return boxModel;
	}
	
	/**
	 * Serve whether IE version is below 9.0 in IE browser.
	 * @return If is IE,and version is less than 9.0
	 */
	public boolean isLowIEVersion(){
		return isIE() && versionLessThan("9.0");
	}
	
	public boolean isLowIEVersionQuicksModel(){
		return isIE() && versionLessThan("9.0") && isQuirksModel();
	}
	
	public String getVersion(){
		return this.version;
	}

	public boolean isIE(){
		// "trident" or "edge" anywhere in the agent marks IE even when the pattern gave "webkit"
		// or "mozilla". An agent holding both "applewebkit" and "edge" is both isWebkit and isIE.
		return "msie".equals(browser) || userAgent.contains("trident") || userAgent.contains("edge");
	}
	
	private boolean isOpera(){
		return "opera".equals(browser);
	}

	public boolean isWebkit(){
		return "webkit".equals(browser);
	}

	public boolean isFireFox(){
		return "mozilla".equals(browser);
	}

	public boolean isNeedAppendBlankTD() {
		// Blank TDs are appended for WebKit agents that do not mention "chrome".
		return isWebkit() && userAgent.toLowerCase().indexOf("chrome") == -1;
	}
	
	/**
	 * return if current version smaller than compareVersion.
	 * @param compareVersion like 8.0
	 */
	private boolean versionLessThan(String compareVersion) {
		// A null version counts as older than any version, so every "less than" check on an
		// unparsed agent is true.
		if (version == null) {
			return true;
		}
		String[] versionSegment = version.split("\\.");
		String[] compareVersionSegment = compareVersion.split("\\.");
		// The shorter version is padded with zeros: "9" against "9.0" compares 9=9 and then 0=0,
		// and returns false. "8.0" against "9.0" returns true at 8<9, and "10.0" against "9.0"
		// returns false at 10>9. Each segment goes through Integer.parseInt, so a segment with
		// letters throws NumberFormatException.
		int len = Math.max(compareVersionSegment.length, versionSegment.length);
		for (int i = 0; i < len; i++) {
			int cur = versionSegment.length > i ? Integer
					.parseInt(versionSegment[i]) : 0;
			int com = compareVersionSegment.length > i ? Integer
					.parseInt(compareVersionSegment[i]) : 0;
				
			if (cur < com) {
				return true;
			} else if (cur > com) {
				return false;
			}
		}
		return false;
	}
	
	
	
	public String getEncodedFileName4Download(String filename) throws UnsupportedEncodingException {
		// IE, isIE11 agents and Chrome Frame get a URL-encoded name.
		if (isIE() || isIE11() ||(userAgent != null && userAgent.indexOf("chromeframe") != -1)) {
			return URLEncoder.encode(filename, "UTF-8");
		} else {
			// Other browsers get the UTF-8 bytes repackaged one byte per char, so a header written
			// as ISO-8859-1 carries the raw UTF-8 bytes.
			return new String(filename.getBytes("UTF-8"), "ISO8859-1");
		}
	}
	
	public boolean supportTransparentImage(){
		//ie6和ie7不支持,其它支持.
		if(!this.isIE() || !versionLessThan("7.0")){
			return true;
		}
		return false;
	}
	
	public boolean shouldLoadCanvas(){
		if (this.isIE()) {
			return true;
		} else if (isIE11()) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean shouldSetContentTypeOnZipDownload() {
        return !isIE();
	}
	
	public boolean supportGzip(){
		// Gzip is off for IE below 9.0, and for WebKit when J2EEContainer.isWebLogic is true.
		return !isLowIEVersion()
				&& ( 
						!(isWebkit() && J2EEContainer.isWebLogic())
					);
	}
	
	public void setHrefOnArea(Tag a){
		// Firefox, including an agent matched as mozilla with version 11.0, gets no href. IE below
		// 6.0 gets javascript:void(0), IE 6.0 and later gets "###", and every other browser gets
		// javascript:void(0).
		if (this.isFireFox()) {
			//firefox needs no href attribute
		} else if (this.isIE()) {
			if(versionLessThan("6.0")){
				a.attr("href", "javascript:void(0)");
			}else{
				a.attr("href", "###");
			}
		} else {
			a.attr("href", "javascript:void(0)");
		}
	}
	
	/**
	 * 是否要在table标签外再嵌套一个align为center的div标签.仅在IE下做这样的处理.
	 * @return 
	 */
	public boolean shouldWrapCenter(){
		return this.isIE();
	}
	
	/**
	 * 调整Painter的宽度，IE下是宽带，其它是外边框，TD的子Div是content盒子，宽度不包含border。
	 * @return  返回false标示使用TD方式，如firefox，webkit，chrome；true标示使用DIV盒子方式，如IE。
	 */
	public boolean shouldModifyWidth4PainterAccordingToBorderWidth(){		
		return this.isIE();
	}
		
	
	public boolean shouldDoSomeStuff4MissingRightBorderOfTable(){
		if(this.isWebkit()){
			return true;
		}
		return false;
	}
	
	public boolean justDealWithTheHiddenRowsOfTail(boolean withoutTrandition){
		if(this.isIE() && (versionLessThan("8.0") 
				|| ((ComparatorUtils.equals(version, "8.0") || ComparatorUtils.equals(version, "9.0") ) && this.isQuirksModel())))
		{
			return true;
		}
			
		return false;
	}
	
	private boolean lessInIEOr8NotTrandition(boolean withoutTrandition){
		return (versionLessThan("8.0") ||
				(ComparatorUtils.equals(version, "8.0") && !withoutTrandition));
	}
	
	public boolean isNoBlurInImage(){
		// Worked case by case, this is false only for a mozilla match whose agent has no "trident"
		// or "edge", such as Firefox.
		if (this.isIE() || !this.isFireFox() || this.isWebkit()) {
			return true;
		}
		return false;
	}
	
	public boolean shouldConsiderHeavyTD(){
		// Returns false only for IE at 6.0 or later in quirks mode.
		if(!this.isIE() || versionLessThan("6.0") || !this.isQuirksModel()){
			return true;
		}
		return false;
		
	}
	
	public boolean supportIMAGEBase64Decode(){
		if(!this.isIE() || !versionLessThan("9.0")){
			return true;
		}
		return false;
	}
	
	public boolean supportCanvas(){
		// Canvas is reported unsupported for mozilla matches below 2.0.1, which includes those
		// with a null version, and for WebKit below 533.1.
		return !(lessFireFox4Canvas() || lessWebkit4Canvas());
	}
	
	public boolean isIE11(){
		// An agent containing "rv:11.0" but none of "webkit", "opera" or "msie" falls through to
		// the mozilla pattern with version "11.0", which is what this test matches.
		return isFireFox() &&  ComparatorUtils.equals(version, "11.0");
	}
	
	private boolean lessFireFox4Canvas(){
		return isFireFox() && versionLessThan("2.0.1");
	}

	private boolean lessWebkit4Canvas(){
		return isWebkit() && versionLessThan("533.1");
	}
	
	public boolean needAdjustLineHeight(){
		if (this.isWebkit()) {
			return true;
		}
		return false;
	}
	
	public boolean shouldWriteResizableFeature(){
		if (this.isIE()) {
			return true;
		}
		return false;
	}	
	
	public boolean shouldConsiderVML(){
		if(this.isIE() && versionLessThan("7.0")){
			return true;
		}
		return false;
	}
	
	public boolean shouldRelativePosition4ZoomCSS(){
		
		return this.isIE();
	}
	
	public String getFlashPlayerInstallerURL(){
		if(this.isIE()){
			return "\\flashplayers\\flash_player_windows_ie.exe";
		}
		return "\\flashplayers\\flash_player_windows_other.exe";
	}


	public boolean isQuirksModel() {
		return !this.boxModel;
	}
	
	public boolean shouldConsiderLineBorder(){
		// This holds only for IE below 6.0 in standards mode.
		return this.isIE() && versionLessThan("6.0") && boxModel;
	}
	
	public boolean shouldCheckHTMLType(){
		return this.isIE() && versionLessThan("9.0");
	}
	
	public boolean shouldAddHiddenTr(){
		// The version is matched as an exact string, so "9.0" qualifies but "9" or "9.0.1" does
		// not.
		return this.isIE() && (ComparatorUtils.equals(version, "9.0") || ComparatorUtils.equals(version, "10.0"));
	}
	
	public boolean isMobile(){
		return isIPhoneBrowser() || isIPadBrowser() || isAndroidBrowser();
	}

    public boolean isIOSBrowser() {
        return isIPhoneBrowser() || isIPadBrowser();
    }
	
	public boolean isIPhoneBrowser(){
		// indexOf must be greater than 0, so a match at the very start of the agent string is not
		// counted.
		return this.userAgent.indexOf("iphone") > 0;

    }
	
	public boolean isIPadBrowser() {
		return this.userAgent.indexOf("ipad") > 0;	}
	

	public boolean isAndroidBrowser() {
		return this.userAgent.indexOf("android") > 0;	}


	public boolean isUseTDWidthInTable() {
		return this.isIE() && ComparatorUtils.equals(version, "10.0");
	}
	
	public boolean countHiddenItemForSpan() {
		return this.isIE() && (ComparatorUtils.equals(version, "8.0") || ComparatorUtils.equals(version, "9.0")) && this.isQuirksModel();

	}
	
	public boolean  skipEmptyPart() {
		return this.isIE() && ComparatorUtils.equals(version, "6.0");
	}
	
	/**
	 * 是否需要在表头之前添加一个全为空的tr，仅仅是IE标准模式才需要。
	 */
	public boolean addHiddenTRAhead() {
		if (!this.isIE() || this.isQuirksModel()) {
			return false;
		}
		// Together with the check above, this restricts the result to IE in standards mode whose
		// version is exactly "6.0" or "7.0".
		if (ComparatorUtils.equals(version, "6.0") || ComparatorUtils.equals(version, "7.0")) {
			return true;
		}

		return false;
	}
	
	/**
	 * 根据border的宽度固定表格行的高度，这里特指IE标准模式下的IE6 和 IE7
	 */
	public boolean fixRowByBorder() {
		if (!this.isIE() || this.isQuirksModel()) {
			return false;
		}
		// Same test as addHiddenTRAhead: IE in standards mode with version exactly "6.0" or "7.0".
		if (ComparatorUtils.equals(version, "6.0") || ComparatorUtils.equals(version, "7.0")) {
			return true;
		}

		return false;
	}

	/**
	 * 计算偏移时，是否需要算上border相关的宽或者高。
	 */
	public boolean fixFrozenOffsetByBorder() {
		// True for every mozilla match, which includes agents with rv:11.0, and for IE at 7.0 or
		// later.
		return this.isFireFox() || (this.isIE() && (!versionLessThan("7.0")));
	}

	@Override
	public String toString() {
		JSONObject json = JSONObject.create();
		try {
			json.put("Browser", browser);
			json.put("Version", version);
			json.put("Agent", userAgent);
			json.put("BoxModel", boxModel);
            // A terminal value that is not valid JSON throws JSONException here. The error is
            // logged and the result keeps only the keys put before it.
            json.put("terminal",new JSONObject(terminal));
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage());
		}
		return json.toString();
	}
}
