/*
 * Describes a hyperlink that opens another report or form, and renders it as a browser call to
 * FR.doHyperlinkByPost or FR.doHyperlinkByGet4Reportlet. createReportPath builds the call's JSON
 * argument from the checked-out target path, the parameters from createPara, the target frame, the
 * window features and the title. Script generation and createJSONObject both record the target and
 * the parameters' op value in the HTTP session of a logged-in user. The path and the
 * inherit-parameters, parameter-panel and POST flags are persisted as a ReportletName element
 * inside a JavaScript element.
 */
package com.fr.js;

import com.fr.general.ComparatorUtils;
import com.fr.general.privilege.NoCheckHyperLinkSessionAttribute;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 填报表的超链
 */
public class ReportletHyperlink extends Hyperlink {

	private static final String POST_METHOD = "FR.doHyperlinkByPost";
	private static final String GET_METHOD = "FR.doHyperlinkByGet4Reportlet";
	/**
	 * 填报表所在路径
	 */
	private String reportPath = "";

	/**
	 * 是否继承父表的参数
	 */
	private boolean extendParameters = false;

	/**
	 * 是否显示参数面板
	 */
	private boolean showParameterInterface = true;

	/**
	 * 是否使用POST请求
	 */
	private boolean byPost = false;

	/**
	 * 构造器
	 */
	public ReportletHyperlink() {
	}

	/**
	 * 标准构造器
	 * 
	 * @param reportletPath
	 */
	public ReportletHyperlink(String reportletPath) {
		this(reportletPath, "");
	}

	/**
	 * 采取新窗口方式打开填报表的构造器
	 * 
	 * @param reportletPath
	 * @param frame
	 */
	public ReportletHyperlink(String reportletPath, String frame) {
		this.setReportletPath(reportletPath);
		this.setTargetFrame(frame);
	}

	/**
	 * 返回填报表路径
	 * 
	 * @return 填报表路径
	 */
	public String getReportletPath() {
		return reportPath;
	}

	/**
	 * 设置填报表路径
	 * 
	 * @param reportPath
	 *            填报表路径
	 */
	public void setReportletPath(String reportPath) {
		this.reportPath = reportPath;
	}

	/**
	 * 返回是否继承父表的参数
	 * 
	 * @return 是否继承父表参数
	 */
	public boolean isExtendParameters() {
		return extendParameters;
	}

	/**
	 * 继承父表参数
	 * 
	 * @param extendParameters
	 *            是否继承父表参数
	 */
	public void setExtendParameters(boolean extendParameters) {
		this.extendParameters = extendParameters;
	}

	/**
	 * 返回超链的参数面板显示设置
	 * 
	 * @return 超链的参数面板显示设置
	 */
	public boolean isShowParameterInterface() {
		return showParameterInterface;
	}

	/**
	 * 是否显示参数面板
	 * 
	 * @param showParameterInterface
	 *            是否显示参数面板
	 */
	public void setShowParameterInterface(boolean showParameterInterface) {
		this.showParameterInterface = showParameterInterface;
	}

	/**
	 * 是否使用post请求
	 * 
	 * @return 是否使用post请求
	 */
	public boolean isByPost() {
		return byPost;
	}

	/**
	 * 设置是否使用post请求
	 * 
	 * @param byPost
	 *            是否使用post请求
	 */
	public void setByPost(boolean byPost) {
		this.byPost = byPost;
	}

	/**
	 * 是否post请求
	 * 
	 * @return 是否post请求
	 */
	protected boolean isPost() {
		return isByPost();
	}

	/**
	 * 返回打开填报表超链的JS
	 * 
	 * @param env
	 *            env
	 * @return 打开填报表超链的JS, 出错时为空字符串
	 */
	public String actionJS(Repository env) {
		// Any failure while building the script is logged, and an empty string is returned instead
		// of an exception.
		String href = "";
		try {
			href = createReportPath(env);
		} catch (Exception e) {
			FRLoggerFactory.getLogger().error(e.getMessage(), e);
		}
		return href;
	}

	public JSONObject createJSONObject(Repository env) throws JSONException {
		JSONObject jo = super.createJSONObject(env);
		JSONObject pa = createPara(env);

		jo.put("reportlet", reportPath);
		jo.put("__pi__", showParameterInterface);
		// The parameters are built here only so that the session record can take their op value.
		insertAccessPolicy(env, reportPath, pa);
		return jo;
	}

	protected String getHyperlinkType() {
		return "report";
	}

	/**
	 * 创建填报表的路径
	 * 
	 * @param letPath
	 *            填报表路径
	 * @param repository
	 *            env
	 * @return 是填报表的路径
	 */
	private String createLetPath(String letPath, Repository repository) {
		if (letPath == null) {
			return "";
		}
		// A path containing .frm is checked out as a formlet and any other path as a reportlet;
		// for example, reports/a.frm uses formlet.
		return repository.checkoutObject(letPath, letPath.indexOf(".frm") != -1 ? "formlet"
				: "reportlet");
	}

	/**
	 * 返回超链的响应函数
	 * 
	 * @param repository
	 *            env
	 * @return 超链的响应函数
	 */

	private String createReportPath(Repository repository) throws Exception {
		StringBuilder code = new StringBuilder();

		// 是否采用POST请求
		if (byPost) {
			code.append(POST_METHOD);
		} else {
			code.append(GET_METHOD);
		}

		code.append("(");

		JSONObject jo = JSONObject.create();
		String path = getReportletPath();
		JSONObject pa = createPara(repository);
		
		jo.put("url", createLetPath(path, repository));
		 jo.put("para", pa);
		jo.put("target", getTargetFrame());
		jo.put("feature", features4NewWindow());
		jo.put("title", getTitle());

		code.append(jo.toString());
		code.append(")");
		// The session record is made after the script is assembled, and it uses the raw path
		// rather than the checked-out URL.
		insertAccessPolicy(repository, path, pa);
		return code.toString();
	}

	private void insertAccessPolicy(Repository repository, String tempTarget,
			JSONObject pa) {
		HttpServletRequest request = repository.getHttpServletRequest();
		if (request == null) {
			return;
		}
		// 没有session时不记录
		HttpSession session = request.getSession(false);
		if (session == null) {
			return;
		}
		// 是否登录的用户, 没有的话忽略这个记录
		String un = (String) session.getAttribute("fr_username");
		if (un == null) {
			return;
		}
		// Locking the session stops two concurrent requests from each creating the attribute,
		// which would lose one record.
		synchronized (session) {
			NoCheckHyperLinkSessionAttribute nhf = (NoCheckHyperLinkSessionAttribute) session
					.getAttribute("fr_nocheck_hyperlinkinfo");
			// 该用户第一次进来
			if (nhf == null) {
				session.setAttribute("fr_nocheck_hyperlinkinfo",
						new NoCheckHyperLinkSessionAttribute(un, tempTarget,
								getExtendsOP(pa)));
			} else {// 找到所属用户, 增加超链信息
				nhf.putHyperLinkInfo(un, tempTarget, getExtendsOP(pa));
			}
		}
	}

	private String getExtendsOP(JSONObject pa) {
		// Null when there are no parameters or when they carry no op entry.
		return pa != null ? pa.optString("op", null) : null;
	}

	/**
	 * 返回超链参数
	 * 
	 * @param repository
	 *            env
	 * @return 超链参数
	 */
	protected JSONObject createPara(Repository repository)
			throws JSONException {
		JSONObject jo = JSONObject.create();
		jo.put("__pi__", showParameterInterface);
		
		if (isExtendParameters()) {
			// Parameters inherited from the parent report are added first, and the link's own
			// parameters follow through para2JSON.
			putExtendParameters(repository, jo, false);
		}
		
		para2JSON(jo, false);
		
		
		return jo;
	}
	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("JavaScript").attr("class", this.getClass().getName());
		super.writeXML(writer);
		writer.startTAG("ReportletName");
		
		// Each flag is written only when true, and readXML treats a missing attribute as false;
		// showPI therefore reads back as false when absent, even though the field starts as true.
		if (isExtendParameters()){
			writer.attr("extendParameters", isExtendParameters());
		}
		if (isShowParameterInterface()) {
			writer.attr("showPI", isShowParameterInterface());
		}
		if (byPost) {
			writer.attr("byPost" , true);
		}
		// The regex \\\\ matches one backslash, so a\b.cpt is written as a/b.cpt; readXML applies
		// the same conversion.
		writer.textNode(getReportletPath().replaceAll("\\\\", "/")).end();
		writer.end();
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && reader.getTagName().equals("ReportletName")) {
			this.setExtendParameters(reader.getAttrAsBoolean("extendParameters",
					false));
			this.setShowParameterInterface(reader.getAttrAsBoolean("showPI", false));
			
			setByPost(reader.getAttrAsBoolean("byPost", false));
			
			String value;
			// A blank element keeps the current path, which is empty for a new instance.
			if (StringUtils.isNotBlank(value = reader.getElementValue())) {
				this.setReportletPath(value.replaceAll("\\\\", "/"));
			}
		}
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof ReportletHyperlink))
			return false;
		
		// Compares every persisted field as well as the superclass state.
		return super.equals(obj)
				&& this.extendParameters == ((ReportletHyperlink) obj).extendParameters
				&& ComparatorUtils.equals(this.reportPath, ((ReportletHyperlink) obj).reportPath)
				&& this.byPost == ((ReportletHyperlink) obj).byPost
				&& ComparatorUtils.equals(this.showParameterInterface, ((ReportletHyperlink) obj).showParameterInterface);
	}
	
}
