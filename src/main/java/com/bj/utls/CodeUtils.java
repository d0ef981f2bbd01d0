/*
 * Static helpers for an Android app: fetching text over HTTP, downloading and scaling bitmaps,
 * copying streams and raw resources, parsing strings with fallback defaults, URL encoding, and
 * storing serialized objects in SharedPreferences. Every getUrl overload ends in the six-argument
 * getUrl, which reads the static GET_HTML_DRIVE switch on each call and routes to
 * getUrlByHttpClient or getUrlByHttpURLConnection. The HttpClient path shares one lazily built
 * client across all calls, so its pool and interceptors are process-wide. A few methods
 * (iosStringToAndroid, iosImageToAndroid, createImageBG, main) work on plain file paths to produce
 * Android resource files rather than running on a device. Many methods catch and print their own
 * exceptions and return a partial or default result; the HTTP and bitmap download methods throw
 * DownloadException instead.
 */
package com.bj.utls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bj.exception.DownloadException;
import com.bj.gzip.GzipHttpRequestInterceptor;
import com.bj.gzip.GzipHttpResponseInterceptor;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class CodeUtils {
	/**
	 * Selects which of the two request methods the six-argument getUrl routes to.
	 */
	public static enum HTML_DRIVE {
		HttpClient, HttpURLConnection
	}

	/**
	 * Mutable process-wide switch, read anew on every getUrl call, so changing it affects all
	 * later requests from any thread.
	 */
	public static HTML_DRIVE GET_HTML_DRIVE = HTML_DRIVE.HttpClient;
	/**
	 * Default charset name for the one-argument encodeURIComponent and decodeURIComponent; the
	 * getUrl overloads pass their own "utf-8" literal instead and do not read this.
	 */
	public static String ENCODING = "UTF-8";

	/**
	 * Tag passed to Log by the HTTP methods; it stays null until a caller assigns it.
	 */
	public static String logTag;

	/**
	 * Copies in 1 MB chunks until read reports no more bytes, then closes both streams, including
	 * the caller's source. Errors are only printed, so the destination may be left partly written.
	 */
	public static void copyInputStreamToFile(final InputStream source,
			final File destination) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(destination);
			byte[] bytes = new byte[1048576];
			int len;
			while ((len = source.read(bytes)) > 0) {
				fos.write(bytes, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (source != null) {
				try {
					source.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true only when the system reports an active network that is available; it does not
	 * check whether any host can actually be reached.
	 */
	public static boolean isConnecting(final Context context) {
		boolean net = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			net = true;// 有网络
		}
		return net;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 3 dip at density 1.5 gives
	 * 4.5 + 0.5 = 5.0, so 5 px.
	 */
	public static int getPxByDip(final Context context, final float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	/**
	 * Inverse of getPxByDip with the same rounding, e.g. 45 px at density 3.0 gives 15.0 + 0.5,
	 * truncated to 15 dip.
	 */
	public static int getDipByPx(final Context context, final float px) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}

	/**
	 * Cached status bar height in pixels; 0 means it has not been found yet, so a failed lookup is
	 * retried on the next call.
	 */
	private static int tagHeight = 0;

	/**
	 * Reads the platform's internal status_bar_height dimension by reflection, converts it to
	 * pixels for the given context and caches it; on any reflection failure it prints the error
	 * and returns 0.
	 */
	public static int getTagHeight(final Context context) {
		if (tagHeight != 0) {
			return tagHeight;
		}

		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			// The static field holds a resource id, not a size; the instance created above is only
			// needed as the argument to Field.get.
			int statusBarHeight = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
			tagHeight = context.getResources().getDimensionPixelSize(
					statusBarHeight);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return tagHeight;
	}

	/**
	 * Converts a key = value strings file into Android <string> elements, each preceded by a
	 * newline, with no enclosing <resources> element. Read errors are printed and whatever was
	 * built up to that point is returned.
	 */
	public static String iosStringToAndroid(final String fileName) {
		File file = new File(fileName);
		StringBuffer sb = new StringBuffer();
		try {
			List<String> lines = FileUtils.readLines(file, "utf-8");
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i);
				if (isNotEmpty(line) && line.indexOf("=") != -1) {
					// Each line with '=' must look like "key" = "value"; the key loses its first
					// and last character, and the value loses its first and last two, e.g. the
					// quote and a trailing semicolon. Lines without '=', such as comments, are
					// skipped, and the value runs from the first '=' to the end of the line.
					String key = line.split("=")[0].trim();
					String value = line.split("=", 2)[1].trim();
					sb.append("\n<string name=\"" + key.substring(1, key.length() - 1) + "\">"
							+ value.substring(1, value.length() - 2)
							+ "</string>");
				}
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Copies every plain file in the given directory into an "android" subdirectory with a
	 * lower-cased, underscore-separated name. fileName must name an existing directory, since
	 * listFiles returns null otherwise and the loop dereferences its length.
	 */
	public static void iosImageToAndroid(final String fileName) {
		File file = new File(fileName);
		File[] fs = file.listFiles();
		File dd = new File(file.getPath() + "/" + "android/");
		if (!dd.exists()) {
			dd.mkdirs();
		}
		for (int i = 0; i < fs.length; i++) {
			File f = fs[i];
			// Equivalent to f.isFile() && name is not "android": subdirectories, including the
			// output directory itself, are skipped.
			if (!(!f.isFile() || f.getName().equals("android"))) {
				String destName = f.getName().replaceAll("@", "_")
						.replaceAll("-", "_");
				for (int x = (int) 'A'; x <= (int) 'Z'; x++) {
					destName = destName.replaceAll(String.valueOf((char) x),
							"_" + String.valueOf((char) x).toLowerCase());
				}
				try {
					FileUtils.copyFile(f, new File(dd.getPath() + "/" + destName));
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Parses a fixed time string as GMT and prints it in the JVM's default time zone in yyyy-MM-dd
	 * HH:mm:ss form.
	 */
	public static void main(final String[] args) {
		SimpleDateFormat gmtFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
		SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date date = gmtFormat.parse("27 Apr 2015 09:57:43");
			System.out.println(localFormat.format(date));
		} catch (final ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upper-cases the first character and lower-cases the rest, e.g. "hELLO" becomes "Hello". Null
	 * gives null; empty or whitespace-only input is returned unchanged, while "  ab" keeps its
	 * leading space and becomes "  ab".
	 */
	public static String firstLetterCapitalized(final String str) {
		if (str == null) {
			return null;
		}
		if (isEmpty(str)) {
			return str;
		}
		if (str.length() == 1) {
			return str.substring(0, 1).toUpperCase();
		}

		return str.substring(0, 1).toUpperCase()
				+ str.substring(1).toLowerCase();
	}

	/**
	 * Upper-cases only the first character and leaves the rest as it is, e.g. "userName" becomes
	 * "UserName". Null or "" throws, since neither is checked before substring.
	 */
	public static String getFunName(final String name) {
		StringBuffer sb = new StringBuffer(name.substring(0, 1).toUpperCase());
		if (name.length() > 1) {
			sb.append(name.substring(1, name.length()));
		}
		return sb.toString();
	}

	public static boolean isNumber(final String str) {
		if (isEmpty(str)) {
			return false;
		}

		// Accepts an optional leading minus or digit, digits, at most one dot, then at least one
		// digit: "-5", "1.5" and ".5" match, while "-", "5.", "+5" and "1e5" do not.
		String regular = "(-|[0-9])?[0-9]*(\\.?)[0-9]+";
		Pattern pattern = Pattern.compile(regular);
		Matcher matcher = pattern.matcher(str);

		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Lazily built shared client; created and returned only inside the synchronized getHttpClient,
	 * so concurrent first calls build one instance.
	 */
	private static AbstractHttpClient httpClient;

	private static synchronized HttpClient getHttpClient(
			final int connectTimeOut, final int readTimeOut)
			throws KeyStoreException, UnrecoverableKeyException,
			NoSuchAlgorithmException, KeyManagementException, IOException,
			CertificateException {
		// The client is built only once, so the timeouts from the first caller are kept in the
		// shared params; getUrlByHttpClient sets each request's own params to apply its own
		// values without changing the shared ones.
		if (null == httpClient) {
			HttpParams params = new BasicHttpParams();

			// Milliseconds to wait for a free pooled connection before the request fails.
			ConnManagerParams.setTimeout(params, 1000);
			HttpConnectionParams.setConnectionTimeout(params, connectTimeOut);
			HttpConnectionParams.setSoTimeout(params, readTimeOut);

			// The pool allows 20 connections per host and 20 in total, so one host can use the
			// whole pool.
			ConnManagerParams.setMaxConnectionsPerRoute(params,
					new ConnPerRouteBean(20));
			ConnManagerParams.setMaxTotalConnections(params, 20);

			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpConnectionParams.setStaleCheckingEnabled(params, false);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// Redirects are not followed, so a 3xx reply reaches getUrlByHttpClient as a non-200
			// status and yields an empty string.
			HttpClientParams.setRedirecting(params, false);
			HttpProtocolParams
					.setUserAgent(
							params,
							"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6");
			HttpConnectionParams.setTcpNoDelay(params, true);

			// HTTPS uses the library's default socket factory on port 443; plain HTTP uses port
			// 80.
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sf, 443));

			ClientConnectionManager manager = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			httpClient = new DefaultHttpClient(manager, params);
			// Both interceptors are registered once on the shared client, so every request made
			// through getUrlByHttpClient passes through them.
			httpClient.addRequestInterceptor(new GzipHttpRequestInterceptor());
			httpClient.addResponseInterceptor(new GzipHttpResponseInterceptor());
		}
		return httpClient;
	}

	/**
	 * Sends a request through the shared client and returns the body decoded with encoding, or ""
	 * when the status is not 200. Any failure, including a malformed URL, is logged and rethrown
	 * as DownloadException wrapping the cause. The getUrl overloads always pass null for
	 * fileParams, so multipart uploads happen only when this method is called directly.
	 */
	public static String getUrlByHttpClient(final String url,
			final Map<String, String> params, final Map<String, String> headers,
			final Map<String, File> fileParams, final String encoding,
			final int connectTimeOut, final int readTimeOut)
			throws DownloadException {
		HttpClient client = null;
		HttpRequestBase request = null;
		try {
			URL requestUrl = new URL(url);
			client = getHttpClient(connectTimeOut, readTimeOut);
			// A request becomes a POST whenever form fields or files are present; otherwise it is
			// a GET and nothing is sent in the body.
			if (isNotEmpty(params) || isNotEmpty(fileParams)) {
				request = new HttpPost(requestUrl.toURI());
			} else {
				request = new HttpGet(requestUrl.toURI());
			}

			// Timeouts set on the request override the shared client's defaults for this request
			// only.
			HttpParams httpParameters = request.getParams();
			HttpConnectionParams.setSoTimeout(httpParameters, readTimeOut);
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					connectTimeOut);

			if (isNotEmpty(headers)) {
				for (String key : headers.keySet()) {
					String value = headers.get(key);
					request.setHeader(key, value);
				}
			}

			// With files present, the form fields go in the same multipart body, always as UTF-8
			// text regardless of the encoding argument.
			if (isNotEmpty(fileParams)) {
				MultipartEntity multipartEntity = new MultipartEntity();
				for (String key : fileParams.keySet()) {
					File value = fileParams.get(key);
					multipartEntity.addPart(key, new FileBody(value));
				}
				if (params != null) {
					for (String key : params.keySet()) {
						String value = params.get(key);
						multipartEntity.addPart(key, new StringBody(
								value, Charset.forName("UTF-8")));
					}
				}
				((HttpPost) request).setEntity(multipartEntity);
			} else if (isNotEmpty(params)) {
				Set<String> keySet = params.keySet();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				for (String key : keySet) {
					String value = params.get(key);
					list.add(new BasicNameValuePair(key, value));
				}
				// If the charset name is unsupported, the error is printed and the POST is sent
				// with no body.
				try {
					HttpEntity he = new UrlEncodedFormEntity(list, encoding);
					((HttpPost) request).setEntity(he);
				} catch (final UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// 执行
			HttpResponse response = client.execute(request);
			String responseText = "";
			// Any status other than 200, including 204 or a redirect, returns "" instead of
			// throwing.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				responseText = EntityUtils.toString(entity, encoding);
			}
			return responseText;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(logTag, e.getMessage(), e);
			throw new DownloadException(e);
		} finally {
			// Aborting after the body has been read releases the connection back to the pool;
			// closing expired connections trims idle ones from the shared manager.
			if (request != null) {
				request.abort();
			}
			if (client != null) {
				client.getConnectionManager().closeExpiredConnections();
			}
		}
	}

	/**
	 * The getUrl overloads fill in defaults (no form fields or headers, "utf-8", 60000 ms for both
	 * timeouts) and forward to the six-argument getUrl.
	 */
	public static String getUrl(final String url) throws DownloadException {
		return getUrl(url, null, null, "utf-8", 60000, 60000);
	}

	public static String getUrl(final String url, final int connectTimeOut,
			final int readTimeOut) throws DownloadException {
		return getUrl(url, null, null, "utf-8", connectTimeOut, readTimeOut);
	}

	public static String getUrl(final String url, final String encoding)
			throws DownloadException {
		return getUrl(url, null, null, encoding, 60000, 60000);
	}

	public static String getUrl(final String url, final String encoding,
			final int connectTimeOut, final int readTimeOut)
			throws DownloadException {
		return getUrl(url, null, null, encoding, connectTimeOut, readTimeOut);
	}

	public static String getUrl(final String url, final Map<String, String> params)
			throws DownloadException {
		return getUrl(url, params, null, "utf-8", 60000, 60000);
	}

	public static String getUrl(final String url, final Map<String, String> params,
			final int connectTimeOut, final int readTimeOut)
			throws DownloadException {
		return getUrl(url, params, null, "utf-8", connectTimeOut, readTimeOut);
	}

	public static String getUrl(final String url,
			final Map<String, String> params, final String encoding)
			throws DownloadException {
		return getUrl(url, params, null, encoding, 60000, 60000);
	}

	public static String getUrl(final String url,
			final Map<String, String> params, final String encoding,
			final int connectTimeOut, final int readTimeOut)
			throws DownloadException {
		return getUrl(url, params, null, encoding, connectTimeOut, readTimeOut);
	}

	public static String getUrl(final String url,
			final Map<String, String> params, final Map<String, String> headers,
			final int connectTimeOut, final int readTimeOut)
			throws DownloadException {
		return getUrl(url, params, headers, "utf-8", connectTimeOut, readTimeOut);
	}

	/**
	 * 通过经纬度计算距离(单位是米)
	 *
	 * @param lat1 起点纬度(度×1E6)
	 * @param lon1 起点经度(度×1E6)
	 * @param lat2 终点纬度(度×1E6)
	 * @param lon2 终点经度(度×1E6)
	 */
	public static double getDistance(final double lat1, final double lon1,
			final double lat2, final double lon2) {
		// Converts each argument from microdegrees, e.g. 39,900,000 becomes 39.9 degrees, then
		// returns the distance in metres that Location.distanceBetween writes into results[0].
		float[] results = new float[3];
		Location.distanceBetween(lat1 / 1E6, lon1 / 1E6, lat2 / 1E6, lon2 / 1E6, results);
		return results[0];
	}

	/**
	 * Description: 获取地址信息
	 *
	 * @param params         参数
	 * @param headers        请求头
	 * @param encoding       编码
	 * @param connectTimeOut 连接超时
	 * @param readTimeOut    读取超时
	 * @throws DownloadException
	 */
	public static String getUrl(String url, Map<String, String> params,
			Map<String, String> headers, final String encoding,
			final int connectTimeOut, final int readTimeOut)
			throws DownloadException {
		// Chooses the request method from GET_HTML_DRIVE on every call; the HttpClient path
		// returns "" on a non-200 reply, whereas the HttpURLConnection path throws.
		String responseText = "";
		if (GET_HTML_DRIVE == HTML_DRIVE.HttpClient) {
			responseText = getUrlByHttpClient(url, params, headers, null, encoding, connectTimeOut, readTimeOut);
		} else {
			responseText = getUrlByHttpURLConnection(url, params, headers, encoding, connectTimeOut, readTimeOut);
		}
		return responseText;
	}

	/**
	 * Sends the request with HttpURLConnection and returns the body with line breaks removed. The
	 * URL must be HTTP or HTTPS, since the connection is cast to HttpURLConnection; any failure,
	 * including an error status, becomes DownloadException.
	 */
	public static String getUrlByHttpURLConnection(final String url,
			final Map<String, String> params, final Map<String, String> headers,
			final String encoding, final int connectTimeOut, final int readTimeOut)
			throws DownloadException {
		Log.d(logTag, url);
		BufferedReader reader = null;
		URLConnection connection = null;
		InputStream inStream = null;
		String results = "";
		try {
			URL requestUrl = new URL(url);
			connection = requestUrl.openConnection();
			((HttpURLConnection) connection).setDoOutput(true);
			((HttpURLConnection) connection).setReadTimeout(readTimeOut);
			((HttpURLConnection) connection).setConnectTimeout(connectTimeOut);

			if (headers != null && headers.size() > 0) {
				for (String key : headers.keySet()) {
					String value = headers.get(key);
					connection.setRequestProperty(key, value);
				}
			}

			// Fields are joined as key=value pairs with "&" and sent as the POST body without URL
			// encoding, in the platform's default charset, e.g. {a=1, b=2} becomes "a=1&b=2" in
			// map iteration order.
			if (params != null && params.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (String key : params.keySet()) {
					String value = params.get(key);
					sb.append(sb.length() == 0 ? key + "=" + value : "&" + key
							+ "=" + value);
				}
				((HttpURLConnection) connection).setRequestMethod("POST");
				connection.getOutputStream().write(sb.toString().getBytes());
			}
			connection.connect();
			// For a 4xx or 5xx status getInputStream throws, which ends up as DownloadException.
			inStream = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(inStream,
					encoding));
			StringBuffer tempLine = new StringBuffer();
			String line = "";
			// readLine drops line terminators, so a body of "a\nb" is returned as "ab".
			while ((line = reader.readLine()) != null) {
				tempLine.append(line);
			}
			results = tempLine.toString();

		} catch (final Exception e) {
			e.printStackTrace();
			throw new DownloadException(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			if (inStream != null) {
				try {
					inStream.close();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {

				try {
					((HttpURLConnection) connection).disconnect();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
		return results;
	}

	/**
	 * Decodes a raw resource into a bitmap and closes the stream; returns null only if opening or
	 * decoding threw.
	 */
	public static Bitmap getBitmapByResources(final Resources resources, final int id) {
		InputStream is = null;
		BitmapDrawable bm = null;
		try {
			is = resources.openRawResource(id);
			bm = new BitmapDrawable(resources, is);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (bm != null) {
			return bm.getBitmap();
		}
		return null;
	}

	/**
	 * A string that is not a number throws NumberFormatException here, since it is not caught.
	 */
	public static String formatNumber(String num, String pattern) {
		return formatNumber(Double.valueOf(num), pattern);
	}

	/**
	 * DecimalFormat rounds half-even by default, e.g. 3.14159 with "0.00" gives "3.14", and 1234.5
	 * with "#,##0.0" gives "1,234.5".
	 */
	public static String formatNumber(double num, String pattern) {
		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(Double.valueOf(num));
	}

	/**
	 * getIdentifier returns 0 when the app package has no drawable of that name.
	 */
	public static int getDrawableIdentifier(final Context context, final String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	public static int getStringIdentifier(final Context context, final String name) {
		return context.getResources().getIdentifier(name, "string",
				context.getPackageName());
	}

	/**
	 * 读取资源文件内容。
	 *
	 * @param encoding 编码
	 */
	public static StringBuffer getStringBufferByResources(final Resources resources,
			final int resourcesId, final String encoding) {
		// Same as readResources; line breaks in the resource are dropped.
		return readResources(resources, resourcesId, encoding);
	}

	/**
	 * 从rawid读取内容
	 *
	 * @param encode 编码(utf-8,gbk)
	 */
	public static StringBuffer readResources(final Resources resources, final int rawid,
			final String encode) {
		// Reads a raw resource as text, concatenating lines without separators; on an error it
		// prints it and returns what was read so far.
		StringBuffer sb = new StringBuffer();
		InputStream is = null;
		BufferedReader br = null;
		try {
			is = resources.openRawResource(rawid);
			br = new BufferedReader(new InputStreamReader(is, encode));
			String str = "";
			while ((str = br.readLine()) != null) {
				sb.append(str);
			}

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb;
	}

	// 将字符串中的实体解析成对应的字符
	public static String htmlDecode(final String inputString) {
		// Only these eight named entities are decoded; numeric references such as "&#39;" pass
		// through unchanged.
		if (isEmpty(inputString)) {
			return inputString;
		}
		String htmlStr = inputString; // 含HTML字符的字符串
		String textStr = "";
		// "&amp;" is decoded last, so "&amp;lt;" ends up as the literal text "&lt;" rather than
		// "<".
		htmlStr = htmlStr.replaceAll("&lt;", "<");
		htmlStr = htmlStr.replaceAll("&gt;", ">");
		htmlStr = htmlStr.replaceAll("&apos;", "'");
		htmlStr = htmlStr.replaceAll("&quot;", "\"");
		htmlStr = htmlStr.replaceAll("&nbsp;", " ");
		htmlStr = htmlStr.replaceAll("&copy;", "©");
		htmlStr = htmlStr.replaceAll("&reg;", "®");
		htmlStr = htmlStr.replaceAll("&amp;", "&");
		textStr = htmlStr;
		return textStr;
	}

	/**
	 * Copies a raw resource byte for byte to path, replacing any existing file; the parent
	 * directory must already exist, and errors are only printed.
	 */
	public static void copyResourcesToDB(final Context context, final int id,
			final String path) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getResources().openRawResource(id);
			fos = new FileOutputStream(path);
			byte[] bs = new byte[1048576];
			int len = -1;
			while ((len = is.read(bs)) > 0) {
				fos.write(bs, 0, len);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 将图片拉伸绘制到指定尺寸的新位图
	public static Bitmap createPhoto(final int width, final int height,
			final Bitmap bitmap) {
		// Stretches the whole bitmap to exactly width by height, so the aspect ratio is not kept;
		// the source bitmap is left untouched.
		Drawable drawable = new BitmapDrawable(bitmap);
		Bitmap bitmapNew = Bitmap
				.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapNew);
		drawable.setBounds(0, 0, width, height);
		// Drawing happens on an offscreen layer that restore composites back onto the new bitmap.
		canvas.saveLayer(null, null, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		drawable.draw(canvas);
		canvas.restore();
		return bitmapNew;
	}

	public static Bitmap createFramedPhoto(final int targetWidth,
			final int targetHeight, final Bitmap src) {

		Bitmap bitmap = src;

		int scaledHeight = bitmap.getHeight();
		int scaledWidth = bitmap.getWidth();

		// Scales down only, first to fit the height, then the width, keeping the aspect ratio.
		// Example: a 400x200 source with a 100x100 target becomes 200x100 after the height step,
		// then 100x50 after the width step.
		if (scaledHeight > targetHeight) {
			scaledWidth = (int) (((float) targetHeight / (float) scaledHeight) * (float) scaledWidth);
			scaledHeight = targetHeight;
		}

		if (scaledWidth > targetWidth) {
			scaledHeight = (int) (((float) targetWidth / (float) scaledWidth) * (float) scaledHeight);
			scaledWidth = targetWidth;
		}

		// Centres the scaled image: in the example above left is 0 and top is (100 - 50) / 2 = 25,
		// leaving transparent bands above and below.
		int left = (targetWidth - scaledWidth) == 0 ? 0
				: ((targetWidth - scaledWidth) / 2);
		int top = (targetHeight - scaledHeight) == 0 ? 0
				: ((targetHeight - scaledHeight) / 2);

		Drawable drawable = new BitmapDrawable(bitmap);

		Bitmap bitmapNew = Bitmap.createBitmap(targetWidth, targetHeight,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapNew);

		drawable.setBounds(left, top, left + scaledWidth, top + scaledHeight);

		canvas.saveLayer(null, null, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		drawable.draw(canvas);
		canvas.restore();

		return bitmapNew;
	}

	public static Bitmap getBitmapByUrl(final String url)
			throws DownloadException {
		// Defaults both timeouts to 10 seconds.
		return getBitmapByUrl(url, 1000 * 10, 1000 * 10);
	}

	public static Bitmap getBitmapByUrl(final String url,
			final int connectTimeOut, final int readTimeOut)
			throws DownloadException {
		InputStream inStream = null;
		HttpURLConnection connection = null;
		Bitmap bitmap = null;
		try {
			URL requestUrl = new URL(url);
			connection = (HttpURLConnection) requestUrl.openConnection();
			connection.setReadTimeout(readTimeOut);
			connection.setConnectTimeout(connectTimeOut);
			connection.setDoInput(true);
			connection.connect();
			inStream = connection.getInputStream();
			// decodeStream returns null for data it cannot decode, so a non-image response gives a
			// null result rather than an exception.
			bitmap = BitmapFactory.decodeStream(inStream);
		} catch (final Exception e) {
			e.printStackTrace();
			// Only a fixed message is passed on; the original exception is printed but not
			// attached.
			throw new DownloadException("Download Error");
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {

				connection.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * Also treats the text "null" in any case, with surrounding whitespace, as empty, e.g. "  NULL
	 * " gives true.
	 */
	public static boolean isEmptyNull(final String str) {
		return str == null || "".equals(str.trim())
				|| "null".equals(str.trim().toLowerCase());
	}

	/**
	 * 判断对象是否为null或是否小于等于0
	 *
	 * @return 对象为null或<=0 返回true，否则返回false。
	 */
	public static boolean isEmpty(final Long value) {
		return value == null || value <= 0;
	}

	/**
	 * Whitespace-only strings count as empty, as in isNotEmpty below.
	 */
	public static boolean isEmpty(final String value) {
		return value == null || value.trim().equals("");
	}

	public static boolean isNotEmpty(final String value) {
		return value != null && !value.trim().equals("");
	}

	public static boolean isNotEmpty(final String[] value) {
		return !isEmpty(value);
	}

	public static boolean isEmpty(final String[] value) {
		return value == null || value.length == 0;
	}

	public static boolean isEmpty(final Map value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotEmpty(final Map value) {
		return value != null && !value.isEmpty();
	}

	public static boolean isEmpty(final Collection value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotEmpty(final Collection value) {
		return value != null && !value.isEmpty();
	}

	public static boolean isNotEmpty(final Long value) {
		return value != null && value > 0;
	}

	public static String encodeURIComponent(final String s) {
		return encodeURIComponent(s, ENCODING);
	}

	/**
	 * Encodes spaces as %20 and keeps "+" literal. Example: "a b+c" becomes "a+b%2Bc" from
	 * URLEncoder, then "a%20b%2Bc", then "a%20b+c". If the charset is unsupported, the raw string
	 * goes through the same two replacements; null is treated as "".
	 */
	public static String encodeURIComponent(final String s, final String encoding) {
		String result = null;
		String str = s == null ? "" : s;
		try {
			result = URLEncoder.encode(str, encoding);
		} catch (final Exception e) {
			result = str;
		}
		return result.replaceAll("\\+", "%20").replaceAll("%2B", "+");
	}

	/**
	 * Decodes a javascript encoded <code>String</code>, which was encoded with
	 * <code>encodeURIComponent()</code>.
	 *
	 * @param s the <code>String</code> to decode
	 * @return decoded <code>String</code>
	 */
	public static String decodeURIComponent(final String s) {
		// Uses ENCODING as the charset.
		return decodeURIComponent(s, ENCODING);
	}

	/**
	 * Decodes a javascript encoded <code>String</code>, which was encoded with
	 * <code>encodeURIComponent()</code>.
	 *
	 * @param s        the <code>String</code> to decode
	 * @param encoding 在<head><meta
	 *                 http-equiv="Content-Type"content="text/html;
	 *                 charset=utf-8"></head>中的utf-8代表编码方式
	 * @return decoded <code>String</code>
	 */
	public static String decodeURIComponent(final String s, final String encoding) {
		// 去掉%uXXXX形式的转义，并保留原有的+号
		String result = s.replaceAll("%u[0-9a-fA-F]{4}", "").replaceAll("\\+",
				"%2B").replaceAll("%20", "+");
		// Inverse of encodeURIComponent: "a%20b+c" becomes "a%20b%2Bc", then "a+b%2Bc", and
		// URLDecoder turns that into "a b+c". Null input throws; if decoding fails, the rewritten
		// string with "%2B" and "+" is returned rather than the original.
		try {
			result = URLDecoder.decode(result, encoding);
		} catch (final Exception e) {
		}
		return result;
	}

	/**
	 * 从SharedPreferences读取
	 */
	public static Serializable getSerializable(final SharedPreferences sp, final String key) {
		// 取出字节数组
		String baseString = sp.getString(key, null);
		// A missing key gives null; a key stored with a non-String value makes getString throw
		// ClassCastException.
		if (baseString == null) {
			return null;
		}
		// Uses the same DEFAULT flags as putSerializable, so the line breaks it inserts are
		// accepted.
		byte[] base64 = Base64.decode(baseString, Base64.DEFAULT);
		// 然后将字节数组转换为ByteArrayInputStream
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		ObjectInputStream bis;
		Serializable obj = null;
		// Corrupt data or a class that no longer matches the stored form prints the error and
		// returns null.
		try {
			// 然后将ObjectInputStream反序列化
			bis = new ObjectInputStream(bais);

			// 最后，将对象还原
			obj = (Serializable) bis.readObject();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 往SharedPreferences储存
	 */
	public static void putSerializable(final SharedPreferences sp,
			final String key, final Serializable obj) {
		// 然后下面是将一个obj透过流转成一个String
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			// The object and everything it references must be serializable, otherwise writeObject
			// throws and nothing is stored.
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);

			// 最后，将obj转换成String，采用base64转码；
			String objStr = new String(Base64.encodeToString(
					baos.toByteArray(), Base64.DEFAULT));

			// 然后将转码后的String写入SharedPreferences中
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, objStr);
			// commit writes synchronously on the calling thread; its boolean result is not
			// checked.
			editor.commit();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		Log.i("ok", "存储成功");
	}

	/**
	 * 不为空，并未回收
	 */
	public static void recycle(final Bitmap map) {
		// The isRecycled check makes repeated calls on the same bitmap harmless.
		if (map != null && !map.isRecycled()) {
			map.recycle();
		}
	}

	/**
	 * 不为空，并未回收
	 */
	public static void recycle(final View view) {
		if (view != null) {
			// A background that is not a BitmapDrawable, such as a colour, is left as it is, like
			// the ImageView overload does.
			BitmapDrawable bitmapDrawable = view.getBackground() instanceof BitmapDrawable
					? (BitmapDrawable) view.getBackground() : null;
			if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null
					&& !bitmapDrawable.getBitmap().isRecycled()) {
				// The background is detached before recycling so the view does not draw a recycled
				// bitmap.
				view.setBackgroundDrawable(null);
				bitmapDrawable.setCallback(null);
				if (!bitmapDrawable.getBitmap().isRecycled()) {
					bitmapDrawable.getBitmap().recycle();
				}
			}
		}
	}

	/**
	 * 不为空，并未回收
	 */
	public static void recycle(final ImageView view) {
		if (view != null) {
			Drawable drawable = view.getDrawable();
			// Only a BitmapDrawable's bitmap is recycled; other drawable types are left in place.
			if (drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null
						&& !bitmapDrawable.getBitmap().isRecycled()) {
					view.setImageDrawable(null);
					bitmapDrawable.setCallback(null);
					if (!bitmapDrawable.getBitmap().isRecycled()) {
						bitmapDrawable.getBitmap().recycle();
					}
				}
			}
		}
	}

	/**
	 * 不为空，并未回收
	 */
	public static void recycle(final List<Bitmap> bitmaps) {
		// Each element must be non-null; after recycling, the list is emptied so the recycled
		// bitmaps cannot be reused through it.
		if (isNotEmpty(bitmaps)) {
			for (int i = 0; i < bitmaps.size(); i++) {
				Bitmap bitmap = bitmaps.get(i);
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmaps.clear();
		}
	}

	/**
	 * The toX helpers share one rule: null or unparsable input returns defaultValue. No trimming
	 * is done here, so " 5" yields the default; the boxed overloads also accept null as a default.
	 */
	public static Integer toInteger(final String value, final Integer defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value);
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	public static int toInt(final String value, final int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value);
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	public static Long toLong(final String value, final Long defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Long.parseLong(value);
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long toLong(final String value, final long defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Long.parseLong(value);
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Unlike the integer parsers, Float.parseFloat and Double.parseDouble ignore surrounding
	 * whitespace, so " 5 " parses to 5.0.
	 */
	public static Float toFloat(final String value, final Float defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Float.parseFloat(value);
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	public static float toFloat(final String value, final float defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Float.parseFloat(value);
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	public static Double toDouble(final String value, final Double defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(value);
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	public static double toDouble(final String value, final double defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(value);
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Out-of-range text returns the default too, e.g. "200" for a byte or "40000" for a short.
	 */
	public static Byte toByte(final String value, final Byte defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Byte.parseByte(value);
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	public static byte toByte(final String value, final byte defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Byte.parseByte(value);
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	public static Short toShort(final String value, final Short defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Short.parseShort(value);
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	public static short toShort(final String value, final short defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Short.parseShort(value);
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Processes each path on its own; any exception is swallowed so one bad file does not stop the
	 * rest.
	 */
	public static void createImageBG(final String... png) {
		for (int i = 0; i < png.length; i++) {
			String path = png[i];
			try{
				_createImageBG(path);
			}catch(final Exception e){
				
			}
		}
	}

	/**
	 * Writes two drawable XML files next to the given image, both named from the file name minus
	 * its extension, overwriting any existing files. Example: "/res/btn.png" gives data "btn",
	 * producing "btn_preessed.xml" and "btn_xml.xml".
	 */
	public static void _createImageBG(final String png) {
		File file = new File(png);
		String strip = file.getName();
		// With no dot, lastIndexOf returns -1, which StringUtils.substring counts from the end, so
		// "btn" becomes "bt".
		String data = StringUtils.substring(strip, 0, StringUtils.lastIndexOf(strip, "."));
		String png_pressed = data + "_preessed";
		String xml = data + "_preessed.xml";
		String xml_xml = data + "_xml.xml";

		StringBuffer xml_sb = new StringBuffer();
		xml_sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		xml_sb.append("<layer-list xmlns:android=\"http://schemas.android.com/apk/res/android\">\n");
		// The layer-list draws the image, then the color resource named bg over it; that resource
		// must exist wherever the XML is used.
		xml_sb.append("    <item android:drawable=\"@drawable/" + data + "\"  />");
		xml_sb.append("\n");
		xml_sb.append("    <item android:drawable=\"@color/bg\" />");
		xml_sb.append("\n");
		xml_sb.append("</layer-list>");

		StringBuffer xml_xml_sb = new StringBuffer();
		xml_xml_sb
				.append("<selector xmlns:android=\"http://schemas.android.com/apk/res/android\">");
		xml_xml_sb.append("\n");
		// Pressed and focused states point to the layer-list written above (its file name is
		// png_pressed plus ".xml"), while every other state shows the plain image.
		xml_xml_sb.append("    <item android:drawable=\"@drawable/"
				+ png_pressed + "\" android:state_pressed=\"true\"/>");
		xml_xml_sb.append("\n");
		xml_xml_sb.append("    <item android:drawable=\"@drawable/"
				+ png_pressed + "\" android:state_focused=\"true\"/>");
		xml_xml_sb.append("\n");
		xml_xml_sb.append("    <item android:drawable=\"@drawable/" + data
				+ "\"/>");
		xml_xml_sb.append("\n");
		xml_xml_sb.append("</selector>");
		try {
			// Both files are written in UTF-8 with append set to false, so each run replaces the
			// previous output.
			FileUtils.writeStringToFile(new File(file.getParentFile(), xml),
					xml_sb.toString(), "utf-8", false);
			FileUtils.writeStringToFile(
					new File(file.getParentFile(), xml_xml), xml_xml_sb
							.toString(), "utf-8", false);
		} catch (final IOException e) {
			e.printStackTrace();
		}

	}

}
