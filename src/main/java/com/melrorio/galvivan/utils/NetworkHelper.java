package com.melrorio.galvivan.utils;

import android.content.Context;
import android.os.Handler;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.UserInfo;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.protocol.ServerAddress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The older screens' client of the JSON API: network state from the ConnectivityManager and
 * requests to the API base plus a relative path. Every request returns the response body, or
 * null on any failure (no connection, a status other than 200, an exception).
 */
public class NetworkHelper {

	/** What of the upload progress messages sent to the handler given to setHandler; arg1 is 0~100. */
	public static final int UPLOAD_PROGRESS = 1001;

	private static final String API_BASE = ServerAddress.httpBase("http://www.voiceapp.example/api/");
	private static final String BOUNDARY = "----NetworkHelperBoundary";

	private Context context;
	private Handler handler;

	public NetworkHelper(Context context) {
		this.context = context;
	}

	public boolean isNetworkAvailable() {
		return NetworkUtil2.isNetworkAvailable(context);
	}

	public boolean isAvailable() {
		return isNetworkAvailable();
	}

	public boolean isNetworkConnected() {
		return isNetworkAvailable();
	}

	/**
	 * True when a user is logged in (user id not 0).
	 */
	public boolean isLoggedIn() {
		return AppApplication.currentUser.getUserId() != 0;
	}

	/**
	 * The handler that receives UPLOAD_PROGRESS messages while a file is uploaded.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * POSTs params as a form to the API base + path. With a filePath, the params and the file (as
	 * the part named fileField) go as multipart/form-data instead.
	 */
	public String request(String path, Map<String, ?> params, String filePath, String fileField) {
		if (filePath == null) {
			return send(path, params, false);
		}
		return upload(path, params, new File(filePath), fileField);
	}

	/**
	 * The params as a query of a GET when get is true, else POSTed as a form.
	 */
	public String request(String path, Map<String, ?> params, boolean get) {
		return send(path, params, get);
	}

	public String requestJson(String path, Map<String, ?> params, String filePath, String fileField) {
		return request(path, params, filePath, fileField);
	}

	public String requestString(String path, Map<String, ?> params, boolean get) {
		return request(path, params, get);
	}

	/**
	 * One page (1-based) of the hot user list, pageSize rows; the page count is set on each row
	 * as its total count. Null on failure or a code other than 200.
	 */
	public UserInfo[] getUserList(int pageSize, int page) {
		long userId = AppApplication.currentUser.getUserId();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", userId);
		params.put("page", page);
		params.put("per_page", pageSize);
		params.put("api_user", "ios_280");
		params.put("from", "android");
		params.put("sign", SignUtil.sign("api_user=ios_280", "from=android", "page=" + page,
				"per_page=" + pageSize, "user_id=" + userId));
		String body = request("user/hot_user_list", params, null, null);
		if (body == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(body);
			if (json.getInt("code") != 200) {
				return null;
			}
			JSONObject data = json.getJSONObject("data");
			int pageCount = data.optInt("page_count");
			JSONArray list = data.getJSONArray("list");
			UserInfo[] users = new UserInfo[list.length()];
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				UserInfo user = new UserInfo();
				user.setUserId(item.getLong("user_id"));
				user.setNickname(item.optString("nickname"));
				user.setAvatar(item.optString("avatar"));
				user.setSignature(item.optString("signature"));
				user.setLevel(item.optLong("level"));
				user.setSex(item.optLong("sex"));
				user.setTotalCount(pageCount);
				users[i] = user;
			}
			return users;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String send(String path, Map<String, ?> params, boolean get) {
		HttpURLConnection conn = null;
		try {
			String form = encode(params);
			String url = API_BASE + path;
			if (get && form.length() > 0) {
				url = url + "?" + form;
			}
			conn = open(url);
			if (!get) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String upload(String path, Map<String, ?> params, File file, String fileField) {
		HttpURLConnection conn = null;
		try {
			conn = open(API_BASE + path);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			conn.setChunkedStreamingMode(8192);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, ?> entry : params.entrySet()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			long total = file.length();
			long sent = 0;
			byte[] buffer = new byte[8192];
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					sent += len;
					if (handler != null && total > 0) {
						handler.obtainMessage(UPLOAD_PROGRESS, (int) (sent * 100 / total), 0).sendToTarget();
					}
				}
			} finally {
				in.close();
			}
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		conn.setRequestProperty("Charset", "UTF-8");
		return conn;
	}

	private String readBody(HttpURLConnection conn) throws Exception {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			body.write(buffer, 0, len);
		}
		in.close();
		return body.toString("UTF-8");
	}

	private String encode(Map<String, ?> params) throws Exception {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return form.toString();
	}
}
