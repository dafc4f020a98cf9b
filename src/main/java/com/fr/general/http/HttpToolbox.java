package com.fr.general.http;

import com.fr.log.FRLoggerFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

/**
 * 基于HttpClient的工具包
 * 
 */
@SuppressWarnings("unused")
public class HttpToolbox {

	/**
	 * 连接超时时间, 10s
	 */
	private static final int TIME_OUT = 10 * 1000;
	/**
	 *  重试次数
	 */
	private static final int RETRY_TIMES = 5;
	/**
	 * 连接池单例
	 */
	private static volatile CloseableHttpClient httpClient = null;
	/**
	 * 基于单例对象上的独占锁
	 */
	private static final Object syncLock = new Object();

	/**
	 * 连接配置
	 * @param request 基于Apache的请求
	 * @param headers 基于Apache的请求头
	 */
	private static void config(HttpRequestBase request, Map<String, String> headers){
		// Every request sends this User-Agent; a caller header with the same name replaces it,
		// since setHeader overwrites.
		request.setHeader("User-Agent", "Mozilla/5.0");
		// 设置 headers
		if (headers != null){
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				request.setHeader(entry.getKey(), entry.getValue());
			}
		}
		// The same 10 s limit applies to leasing a pooled connection, to connecting and to waiting
		// between data packets.
		request.setConfig(RequestConfig.custom().setConnectionRequestTimeout(TIME_OUT)
				.setConnectTimeout(TIME_OUT).setSocketTimeout(TIME_OUT).build());
	}

	/**
	 * 请求其中自动调用HttpClients, 实现单例获得
	 * @param url 请求url
	 * @return 返回一个CloseableHttpClient, 作为请求
	 */
	public static CloseableHttpClient getHttpClient(String url) {
		// 分析url
		String key = url.split("/")[2];
		// A host with no explicit port is treated as port 80, even for https URLs.
		int port = 80;
		if (key.contains(":")) {
			String[] host = key.split(":");
			key = host[0];
			port = Integer.parseInt(host[1]);
		}
		// 设置单例
		if (httpClient == null) {
			synchronized (syncLock) {
				if (httpClient == null) {
					httpClient = createHttpClient(200, 40, 100, key, port);
				}
			}
		}
		return httpClient;
	}

	/**
	 * 设置连接池
	 * @param maxTotal 最大连接数
	 * @param maxPerRoute 路由最大连接数
	 * @param maxRoute 每个路由的最大连接数
	 * @param ip ip
	 * @param port ip端口
	 * @return 设置后的httpClient
	 */
	private static CloseableHttpClient createHttpClient(int maxTotal,int maxPerRoute, int maxRoute, String ip, int port) {
		// Only the "http" and "https" schemes are registered; other schemes fail when a connection
		// is requested.
		ConnectionSocketFactory psf = PlainConnectionSocketFactory.getSocketFactory();
		ConnectionSocketFactory csf = SSLConnectionSocketFactory.getSocketFactory();
		Registry<ConnectionSocketFactory> reg = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", psf).register("https", csf).build();

		PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(reg);
		// 将最大连接数增加
		cm.setMaxTotal(maxTotal);
		// 将每个路由默认的最大连接数增加
		cm.setDefaultMaxPerRoute(maxPerRoute);
		// 设置到指定路由的最大连接数
		HttpHost httpHost = new HttpHost(ip, port);
		// Only this one route gets a limit of 100; all other routes share the default of 40, and
		// all routes together are capped at 200.
		cm.setMaxPerRoute(new HttpRoute(httpHost), maxRoute);
		// 设置重试次数
		HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
			// executionCount starts at 1, so with RETRY_TIMES 5 a request runs at most 5 times in
			// all.
			public boolean retryRequest(IOException exception,int executionCount, HttpContext context) {
				if (executionCount >= RETRY_TIMES) {
					return false;
				}
				// A dropped connection with no response is always retried, even for requests with
				// a body.
				if (exception instanceof NoHttpResponseException) {
					// 服务端断线重连
					return true;
				}
				if (exception instanceof SSLHandshakeException) {
					// 不重试SSL握手异常
					return false;
				}
				// InterruptedIOException includes socket timeouts, so a request that times out is
				// not retried.
				if (exception instanceof InterruptedIOException) {
					// 超时
					return false;
				}
				if (exception instanceof UnknownHostException) {
					// 找不到服务器
					return false;
				}
				if (exception instanceof SSLException) {
					return false;
				}
				HttpClientContext clientContext = HttpClientContext.adapt(context);
				HttpRequest request = clientContext.getRequest();
				// Only requests without a body, such as GET, are retried on other IO errors,
				// because a POST may already have reached the server.
				if (!(request instanceof HttpEntityEnclosingRequest)) {
					// 请求不带请求体时重试
					return true;
				}
				return false;
			}
		};
		return HttpClients.custom().setConnectionManager(cm).setRetryHandler(retryHandler).build();
	}

	/**
	 * 对请求添加参数
	 * @param post 请求
	 * @param params 参数
	 * @param charset 参数编码格式, 一般为utf-8
	 */
	private static void setPostParams(HttpPost post, Map<String, Object> params, String charset){
		// 没有额外参数
		if (params == null) {
			return;
		}
		// 额外参数
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// Each value is sent as its toString(); a null value throws NullPointerException.
		for (String key : params.keySet()){
			parameters.add(new BasicNameValuePair(key, params.get(key).toString()));
		}
		try {
			// With an encoding that is not supported, the error is logged and the POST is sent
			// with no body rather than failing.
			post.setEntity(new UrlEncodedFormEntity(parameters, charset));
		} catch (UnsupportedEncodingException e) {
			FRLoggerFactory.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * 返回参数编码格式为utf-8的post请求
	 * @param url 请求url
	 * @param params 请求参数
	 * @return post结果
	 * @throws IOException 错误
	 */
	public static String post(String url, Map<String, Object> params) throws IOException {
		// Both the request parameters and the response are decoded as UTF-8, with no extra
		// headers.
		return post(url, params, "UTF-8", "UTF-8", null);
	}

	/**
	 * 返回参数编码格式为utf-8的post请求
	 * @param url 请求url
	 * @param params 请求参数
	 * @return post结果
	 * @throws IOException 错误
	 */
	public static String post(String url, Map<String, Object> params, Map<String, String> headers) throws IOException {
		return post(url, params, "UTF-8", "UTF-8", headers);
	}

	/**
	 * 指定返回时的参数编码格式
	 * @param url 请求url
	 * @param params 请求参数
	 * @param responseCharset 返回结果时的参数编码
	 * @return post结果
	 * @throws IOException 错误
	 */
	public static String post(String url, Map<String, Object> params, String responseCharset) throws IOException {
		return post(url, params, responseCharset, "UTF-8", null);
	}

	/**
	 * 指定返回时的参数编码格式，并可设置headers
	 * @param url 请求url
	 * @param params 请求参数
	 * @return post结果
	 * @throws IOException 错误
	 */
	public static String post(String url, Map<String, Object> params, String responseCharset, Map<String, String> headers) throws IOException {
		return post(url, params, responseCharset, "UTF-8", headers);
	}

	/**
	 * 指定返回时的参数编码格式, 指定请求时的参数编码格式
	 * @param url 请求url
	 * @param params 请求参数
	 * @param responseCharset 返回结果时的参数编码
	 * @param requestCharset 请求参数编码
	 * @return post结果
	 * @throws IOException 错误
	 */
	public static String post(String url, Map<String, Object> params, String responseCharset, String requestCharset, Map<String, String> headers) throws IOException {
		// Headers go on first and the body second; analyze passes the URL so the shared client can
		// be created from it on the first call.
		HttpPost post = new HttpPost(url);
		config(post, headers);
		setPostParams(post, params, requestCharset);
		return analyze(url, post, responseCharset);
	}

	/**
	 * get请求
	 * @param url 请求url
	 * @return get结果
	 * @throws IOException 错误
	 */
	public static String get(String url) throws IOException {
		return get(url, null, "UTF-8", null);
	}

	/**
	 * get请求
	 * @param url 请求url
	 * @param get 请求参数
	 * @return get结果
	 * @throws IOException 错误
	 */
	public static String get(String url, Map<String, String> get) throws IOException {
		return get(url, get, "UTF-8");
	}

	/**
	 * get请求
	 * @param url 请求url
	 * @param get 请求参数
	 * @return get结果
	 * @throws IOException 错误
	 */
	public static String get(String url, Map<String, String> get, Map<String, String> headers) throws IOException {
		return get(url, get, "UTF-8", headers);
	}

	/**
	 * get
	 * @param url 请求url
	 * @param get 请求参数
	 * @param charset 返回结果时的编码
	 * @return get结果
	 * @throws IOException 错误
	 */
	public static String get(String url, Map<String, String> get, String charset) throws IOException {
		return get(url, get, charset, null);
	}

	/**
	 * get
	 * @param url 请求url
	 * @param get 请求参数
	 * @param charset 返回结果时的编码
	 * @return get结果
	 * @throws IOException 错误
	 */
	public static String get(String url, Map<String, String> get, String charset, Map<String, String> headers) throws IOException {
		// A URL that cannot be parsed makes get return null instead of throwing.
		URIBuilder builder = null;
		try {
			builder = new URIBuilder(url);
		} catch (URISyntaxException e) {
			FRLoggerFactory.getLogger().error(e.getMessage(), e);
		}
		if (builder == null) {
			return null;
		}
		// 填入参数
		if(get!=null){
			for(Map.Entry<String, String> entry : get.entrySet()){
				// setParameter replaces any parameter of the same name already in the URL; it does
				// not add a second value.
				builder.setParameter(entry.getKey(), entry.getValue());
			}
		}
		// 设置参数
		HttpGet httpGet = null;
		try {
			// If the URI cannot be built, httpGet stays null and config then throws
			// NullPointerException.
			httpGet = new HttpGet(builder.build());
		} catch (URISyntaxException e) {
			FRLoggerFactory.getLogger().error(e.getMessage(), e);
		}
		config(httpGet, headers);
		return analyze(url, httpGet, charset);
	}

	/**
	 * 执行请求并读取返回体
	 * @param url 请求url
	 * @param request 请求
	 * @param charset 返回结果时的编码
	 * @return 返回体内容
	 * @throws IOException 错误
	 */
	private static String analyze(String url, HttpUriRequest request, String charset) throws IOException {
		// 获得返回体
		CloseableHttpResponse httpResponse = null;
		try{
			// The response body is returned whatever the HTTP status is; a fresh context is used
			// for each call, so no state is carried between requests.
			httpResponse = getHttpClient(url).execute(request, HttpClientContext.create());
			HttpEntity entity = httpResponse.getEntity();
			// A response with no body, for example a 204, gives an empty result.
			String result = entity == null ? "" : EntityUtils.toString(entity, charset);
			// Consuming the entity lets the connection go back to the pool before close.
			EntityUtils.consume(entity);
			return result;
		}finally {
			if (httpResponse != null) {
				httpResponse.close();
			}
		}
	}

	/**
	 * 上传文件
	 * @param url 上传路径
	 * @param file 本地文件路径
	 * @throws IOException 远程文件链接异常
	 */
	public static void upload(String url, File file) throws IOException {
		// The file goes in the multipart field "uploadFile"; the receiving server must read that
		// name.
		upload(url, MultipartEntityBuilder.create().addPart("uploadFile", new FileBody(file)), Charset.forName("utf-8"));
	}

	/**
	 * 对file设定字符编码的上传
	 * @param url 上传路径
	 * @param file 本地文件路径
	 * @param charset 字符编码
	 * @throws IOException 远程文件链接异常
	 */
	public static void upload(String url, File file, Charset charset) throws IOException {
		upload(url, MultipartEntityBuilder.create().addPart("uploadFile", new FileBody(file)), charset);
	}

	/**
	 * 对file设定字符编码的上传
	 * @param url 上传路径
	 * @param builder 文件标记工具
	 * @param charset 字符编码
	 * @throws IOException 远程文件链接异常
	 */
	public static void upload(String url, MultipartEntityBuilder builder, Charset charset) throws IOException {
		HttpPost post = new HttpPost(url);

		// 设置post
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		// BROWSER_COMPATIBLE mode together with the charset lets non-ASCII file names be sent in
		// the chosen encoding.
		post.setEntity(builder.setCharset(charset).build());
		// 执行请求
		CloseableHttpResponse response = null;
		try {
			response = getHttpClient(url).execute(post);
			// 接收
			int code = response.getStatusLine().getStatusCode();

			// Any status other than 200, including other 2xx codes, counts as a failure.
			if(code != HttpStatus.SC_OK){
				throw new IOException("Cannot upload file to the server! error code:"+code);
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Draining the body before close lets the pooled connection be reused.
				EntityUtils.consume(entity);
			}
		} finally {
			try {
				if (response != null) {
					response.close();
				}
			} catch (IOException e) {
				// An error on close is only logged, so it never hides the exception from the try
				// block.
				FRLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}
	}
}
