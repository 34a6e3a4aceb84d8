/*
 * Sends the app's HTTP requests through one shared OkHttp client and hands each reply to a
 * RequestCallback on the Handler's thread. Each public get/post method stores its callback, data
 * and context in static fields, tags the request with them, calls onBeforeRequest and enqueues the
 * call. __callback turns the network reply into a Message, and __handler restores the tagged
 * fields before cbHandler dispatches onTimeout, onFail or onSuccess and then onComplete. Response
 * cookies are kept in a static map keyed by name; the client's cookie jar reads it back, and
 * syncCookie copies it into the WebView store.
 */
package com.quavonex.panoramiclive.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.quavonex.panoramiclive.activity.LoginActivity;
import com.quavonex.panoramiclive.activity.MainActivity;
import com.quavonex.panoramiclive.activity.SettingActivity;
import com.quavonex.panoramiclive.log.RtLog;
import com.quavonex.panoramiclive.util.DialogUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OKHttp {

	public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
	public static final MediaType MEDIA_TYPE_FILE = MediaType.parse("text/x-markdown; charset=utf-8");

	/**
	 * _callback, _data and activity hold the latest request's values. Each new request overwrites
	 * them, and they are restored from a reply's tag before cbHandler runs.
	 */
	private static RequestCallback _callback;
	private static Object _data;

	/**
	 * _curReqUrl is the url of the reply being handled; _curReqUrlAndParams is the masked url of
	 * the last form post.
	 */
	private static String _curReqUrl = null;
	private static String _curReqUrlAndParams = null;

	/**
	 * Marks _cookieList as stale; it starts true so the first lookup builds the list from _cMap.
	 */
	private static boolean _cookieChanged = true;
	private static List<Cookie> _cookieList = new ArrayList<>();
	private static Map<String,Cookie> _cMap = new HashMap<>();

	private static OkHttpClient __client = null;


	/**
	 * Builds the client lazily on first use, with 60-second connect and read timeouts and a cookie
	 * jar backed by _cMap. Later calls return the same instance until close clears it.
	 */
	private static OkHttpClient getClient() {
		if (__client == null) {
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					.connectTimeout(60, TimeUnit.SECONDS)
					.readTimeout(60, TimeUnit.SECONDS)
					.cookieJar(new CookieJar() {
						@Override
						public List<Cookie> loadForRequest(final HttpUrl url) {
							// Only the stored cookies whose domain and path match the url are sent.
							return getCookieList(_cMap, url);
						}

						@Override
						public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
							// OkHttp calls this after a response, with the cookies it parsed from
							// it.
							saveCookies(cookies,_cMap);
						}
					});
			__client = builder.build();

		}
		return __client;
	}
	/**
	 * Builds the same kind of client as getClient when none exists and shares the __client field,
	 * so either method returns the instance the other created.
	 */
	public static OkHttpClient getOkhttpClient(){
		if (__client == null) {
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					.connectTimeout(60, TimeUnit.SECONDS)
					.readTimeout(60, TimeUnit.SECONDS)
					.cookieJar(new CookieJar() {
						@Override
						public List<Cookie> loadForRequest(final HttpUrl url) {
							return getCookieList(_cMap, url);
						}

						@Override
						public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
							saveCookies(cookies,_cMap);
						}
					});

			__client = builder.build();

		}
		return __client;
	}
	public static String getCurReqUrl(){
		return _curReqUrl == null ? "" : _curReqUrl;
	}

	/**
	 * Strips one trailing '?' or '&' and stores the result back. For example, "u?a=***&b=***&"
	 * becomes "u?a=***&b=***", and "u?" from a post with no params becomes "u".
	 */
	public static String getCurReqUrlAndParams(){
		if(_curReqUrlAndParams == null || _curReqUrlAndParams.isEmpty()){
			return "";
		}
		if(_curReqUrlAndParams.substring(_curReqUrlAndParams.length()-1).equals("?") ||
		  _curReqUrlAndParams.substring(_curReqUrlAndParams.length()-1).equals("&")){
			_curReqUrlAndParams = _curReqUrlAndParams.substring(0,_curReqUrlAndParams.length()-1);
		}
		return _curReqUrlAndParams;
	}

	/**
	 * Both cookie methods lock on the class, so the map, the flag and the cached list change
	 * together.
	 */
	private static synchronized void saveCookies(List<Cookie> cookies, Map<String,Cookie> cookiesMap){
		for(Cookie cookie: cookies){
			// A later Set-Cookie with the same name (a renewed session) replaces the stored one;
			// domain and path play no part in the key.
			cookiesMap.put(cookie.name(), cookie);
			_cookieChanged = true;
		}
	}

	private static synchronized List<Cookie> getCookieList(Map<String,Cookie> cookiesMap, HttpUrl url){
		// The cached list is rebuilt only after saveCookies changed the map; each request gets its
		// own copy holding the cookies that match its url.
		if(_cookieChanged){
			_cookieList.clear();
			if(cookiesMap != null && !cookiesMap.isEmpty()){
				for(Map.Entry e : cookiesMap.entrySet()){
					_cookieList.add((Cookie)e.getValue());
				}
			}
			_cookieChanged = false;
		}
		// Each call gets a fresh list, so a caller can keep or change it without touching the
		// cache.
		List<Cookie> cookies = new ArrayList<>();
		for (Cookie c : _cookieList) if (c.matches(url)) cookies.add(c);
		return cookies;
	}

	public static synchronized void close(){
		// The cookie map _cMap is kept and the list is rebuilt from it, so the next client still
		// sends the stored cookies.
		_cookieList.clear();
		_cookieChanged = true;
		// The next getClient or getOkhttpClient call builds a new client.
		__client = null;
	}

	/**
	 * Only cookies matching url are copied, so url should be the address the WebView will load.
	 * removeAllCookie clears every WebView cookie first, including ones that pages set there.
	 */
	public static void syncCookie(Context ctx,String url){
		CookieSyncManager.createInstance(ctx);
		CookieManager manager = CookieManager.getInstance();
		manager.setAcceptCookie(true);
		manager.removeAllCookie();
		// Copies the OkHttp cookies for url into the WebView store after clearing it.
		List<Cookie> cookies = getClient().cookieJar().loadForRequest(HttpUrl.parse(url));// WebView与HttpClient共享Cookie

		StringBuffer sbCookies = new StringBuffer();
		Iterator<Cookie> it = cookies.iterator();
		while (it.hasNext()) {
			Cookie c = it.next();
			String key = c.name();
			String val = c.value();
			// Pairs with an empty name or value are skipped.
			if (!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(val)){
				sbCookies.append(key + "=");
				sbCookies.append(val + ";");
			}
		}
		// Splitting on ';' gives one "name=value" string per cookie, each set on url separately.
		// For example, "a=1;b=2;" gives ["a=1", "b=2"]. With no cookies the string is empty, and
		// split gives one empty element.
		String[] cookie = sbCookies.toString().split(";");
		for (int i = 0; i < cookie.length; i++) {
			manager.setCookie(url,cookie[i]);
		}
		// sync flushes the WebView cookie store.
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Sent in the token header of the get, JSON and form requests, as an empty header when null.
	 * It is also added as a field to posts that take a params map.
	 */
	public static String token = "";

	private static boolean isDebug = false;
	public static void setDebug(boolean isDebug){
		OKHttp.isDebug = isDebug;
	}

	/**
	 * Action codes carried in each Message map; cbHandler switches on them.
	 */
	protected static final int ACTION_BEFORE_REQUEST = 0x1001;
	protected static final int ACTION_SUCCESS = ACTION_BEFORE_REQUEST + 1;
	protected static final int ACTION_FAILD = ACTION_SUCCESS + 1;
	protected static final int ACTION_COMPLETE = ACTION_FAILD + 1;
	protected static final int ACTION_TIMEOUT = ACTION_COMPLETE + 1;

	/**
	 * Keys of the map that each Message carries from __callback to __handler.
	 */
	protected static final String ACTION_URL = "url";
	protected static final String ACTION_KEY = "key";
	protected static final String ACTION_DATA = "data";
	protected static final String ACTION_REQ = "req";

	private static final int MESSAGE_WHAT_THREAD_HANDLER = 197894681;


	/**
	 * The Handler is bound to the looper of the thread that first loads OKHttp, so cbHandler and
	 * the reply callbacks run on that thread, not on OkHttp's threads.
	 */
	@SuppressLint("HandlerLeak") private static Handler __handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_WHAT_THREAD_HANDLER) {
				@SuppressWarnings("unchecked") HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				int action = (int) map.get(ACTION_KEY);
				Object data = map.get(ACTION_DATA);
				_curReqUrl = (String)map.get(ACTION_URL);
				// The reply's own request carries its callback, data and context (see tagged).
				Object[] req = (Object[]) map.get(ACTION_REQ);
				_callback = (RequestCallback) req[0];
				_data = req[1];
				activity = (Context) req[2];
				// cbHandler reads the static fields, so they must be restored before this call.
				cbHandler(action, data);
			}
			super.handleMessage(msg);
		}
	};

	// okHttp response 回调
	private static Callback __callback = new Callback() {
		// Runs on an OkHttp thread. It only packs the url, tag, action and data into a Message and
		// leaves all callback work to __handler.
		@Override public void onResponse(Call call, Response response) throws IOException {
			Message msg = Message.obtain();
			msg.what = MESSAGE_WHAT_THREAD_HANDLER;
			HashMap<String, Object> map = new HashMap<String, Object>();
			msg.obj = map;
			map.put(ACTION_URL,call.request().url().toString());
			map.put(ACTION_REQ, call.request().tag());
			// A status outside 200–299 counts as a failure; the data is the status message, not
			// the body.
			if ( !response.isSuccessful()) {
				String faildMessage = response.message();
				map.put(ACTION_KEY, ACTION_FAILD);
				map.put(ACTION_DATA, faildMessage);
				__handler.sendMessage(msg);
				if (isDebug) RtLog.getLogger().info("FAILED : " + faildMessage);
				return;
			}
			// The whole body is read into a String here, off the handler's thread.
			final String success = response.body().string();
			if (isDebug) RtLog.getLogger().info("SUCCESS : " + success);
			map.put(ACTION_KEY, ACTION_SUCCESS);
			map.put(ACTION_DATA, success);
			__handler.sendMessage(msg);
		}

		// Network errors and timeouts arrive here as ACTION_FAILD with the exception message,
		// which may be null.
		@Override public void onFailure(Call call, IOException e) {
			Message msg = Message.obtain();
			msg.what = MESSAGE_WHAT_THREAD_HANDLER;
			HashMap<String, Object> map = new HashMap<String, Object>();
			msg.obj = map;
			String faildMessage = e.getMessage();
			map.put(ACTION_URL,call.request().url().toString());
			map.put(ACTION_REQ, call.request().tag());
			map.put(ACTION_KEY, ACTION_FAILD);
			map.put(ACTION_DATA, faildMessage);
			__handler.sendMessage(msg);
			if (isDebug) RtLog.getLogger().info("FAILED : " + faildMessage);
		}
	};

	/**
	 * Context of the latest request; the 8302 branch of cbHandler starts LoginActivity from it.
	 */
	private static Context activity;

	/** Gives the request its own callback, data and context, which its reply hands back. */
	private static Request tagged(Request request) {
		// Must run after the caller has set _callback, _data and activity. __handler reads the
		// array back in the same order: callback, data, context.
		return request.newBuilder().tag(new Object[]{_callback, _data, activity}).build();
	}

	// 响应回调
	private static void cbHandler(int action, Object data) {
		// Kept here, since a callback that starts a new request replaces the static fields.
		RequestCallback callback = _callback;
		Object reqData = _data;
		switch (action) {
		case ACTION_TIMEOUT:
			if (data != null) System.err.println(data.toString());
			callback.onTimeout(data);
			break;
		case ACTION_FAILD:
			if (data != null) System.err.println(data.toString());
			callback.onFail(data);
			break;
		case ACTION_SUCCESS:
			try {
				// If the success body is not JSON, or data is null, this throws and the exception
				// is ignored, so onSuccess still receives the data.
				JSONObject jsonObject = new JSONObject(data.toString());
				int code = jsonObject.optInt("code");
				// A code of 8302 clears the stored preferences except errorLog. Unless the context
				// is a SettingActivity, it then closes the dialog and opens LoginActivity; that
				// path returns early, so neither onSuccess nor onComplete is called.
				if(code == 8302){
					System.out.println("返回8302接口：" + getCurReqUrl());
					System.out.println(data.toString());

					SharedPreferences.Editor editor = MainActivity.sharedPreferences.edit();
					String errorLog = MainActivity.sharedPreferences.getString("errorLog","");
					// clear drops every key, so errorLog is read first and put back in the same
					// commit.
					editor.clear();
					editor.putString("errorLog",errorLog);
					editor.commit();

					if(!(activity instanceof SettingActivity)){
						DialogUtil.closeMyDialog();
						Intent toLogin = new Intent(activity, LoginActivity.class);
						activity.startActivity(toLogin);
						return;
					}
				}
			} catch (Exception e) {

			}
			// In a SettingActivity, an 8302 reply still reaches onSuccess.
			callback.onSuccess(data);
			break;
		default:
			break;
		}
		// Runs after onTimeout, onFail or onSuccess, with the data of the request answered.
		callback.onComplete(reqData);
	}


	/**
	 * Without a callback, the reply goes to __defaultCb, which only prints it.
	 */
	public static void get(String url, Context activity) {
		get(url, null, __defaultCb, activity);
	}
	public static void get(String url, RequestCallback callback, Context activity) {
		get(url, null, callback, activity);
	}
	// get请求
	public static void get(String url, Object data, RequestCallback callback, Context activity) {
		System.out.println("Get url: " + url);
		OKHttp.activity = activity;
		_callback = callback;
		_data = data;
		// Sends only the token header; the params overload below also adds a Content-Type header.
		Request request = null;
		if (token != null) {
			request = new Request.Builder().url(url).addHeader("token", token).build();
		} else {
			request = new Request.Builder().url(url).addHeader("token","").build();
		}
		_callback.onBeforeRequest(_data);
		getClient().newCall(tagged(request)).enqueue(__callback);
	}

	public static void get(String url, Map<String, String> params, Context activity) {
		get(url,params, __defaultCb, activity);
	}
	public static void get(String url, Map<String, String> params, RequestCallback callback, Context activity) {
		get(url, params, null, callback, activity);
	}
	// get请求
	public static void get(String url, Map<String, String> params, Object data, RequestCallback callback, Context activity) {
		_callback = callback;
		_data = data;
		OKHttp.activity = activity;

		Log.d("wising","GET请求：\n" + url + "\n");
		Log.d("wising","请求头token：\n" + (TextUtils.isEmpty(OKHttp.token) ? "" : "***"));

		// The token goes only in the header, so neither the query nor the log below shows it.
		if(params == null){
			// A null map becomes empty, so the url is sent unchanged.
			params = new HashMap<>();
		}
		//拼接参数
		Log.d("wising","Map参数：\n" + params + "\n");
		if (params != null && params.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(url);
			// A url already ending in '?' gets no second one.
			if (!url.endsWith("?")) buffer.append("?");

			Iterator<Entry<String, String>> iter = params.entrySet().iterator();
			Entry<String, String> entry;
			while (iter.hasNext()) {
				entry = iter.next();
				String val = "";
				try {
					// A null value is sent as empty, and a value that fails to encode also stays
					// empty.
					val = entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				buffer.append(entry.getKey());
				buffer.append("=");
				buffer.append(val);
				// An '&' goes only between pairs, so the query has no trailing separator.
				if (iter.hasNext()) {
					buffer.append("&");
				}
			}
			url = buffer.toString();
		}
		System.out.println("Get url: " + url);
		Request request = null;
		if (token != null) {
			request = new Request.Builder()
					.url(url)
					.addHeader("token",token)
					.addHeader("Content-Type", "application/json")
					.build();
		} else {
			request = new Request.Builder()
					.url(url)
					.addHeader("token","")
					.addHeader("Content-Type", "application/json")
					.build();
		}
		_callback.onBeforeRequest(_data);
		getClient().newCall(tagged(request)).enqueue(__callback);
	}

	/**
	 * Sends params as a JSON POST body, not as a GET; onBeforeRequest and onComplete receive null.
	 */
	public static void get_json(String url, String params, RequestCallback callback,Context activity){
		_callback = callback;
		_data = null;
		OKHttp.activity = activity;
		System.out.println("Get url: " + url);
		RequestBody json_body = RequestBody.create(MEDIA_TYPE_JSON,params);
		Request request = null;
		if (token != null) {
			request = new Request.Builder()
					.url(url)
					.addHeader("token",token)
					.post(json_body)
					.build();
		} else {
			request = new Request.Builder()
					.url(url)
					.addHeader("token","")
					.post(json_body)
					.build();
		}
		_callback.onBeforeRequest(_data);
		getClient().newCall(tagged(request)).enqueue(__callback);
	}

	/**
	 * Sends json as the body with MEDIA_TYPE_JSON. onBeforeRequest and onComplete get null; the
	 * overload below passes data instead.
	 */
	public static void post(String url, String json, RequestCallback callback, Context activity){
		_callback = callback;
		_data = null;
		OKHttp.activity = activity;
		Log.d("wising","POST请求：\n" + url + "\n");
		Log.d("wising","请求参数：\n" + json);

		RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, json);
		Request request = null;
		if (token != null) {
			request = new Request.Builder()
					.url(url)
					.addHeader("Content-Type", "application/json")
					.addHeader("token",token)
					.post(requestBody)
					.build();
		} else {
			request = new Request.Builder()
					.url(url)
					.addHeader("Content-Type", "application/json")
					.addHeader("token","")
					.post(requestBody)
					.build();
		}
		_callback.onBeforeRequest(_data);
		getClient().newCall(tagged(request)).enqueue(__callback);
	}

	/**
	 * Posts an empty form; when a token is set, the form holds only the token field.
	 */
	public static void post(String url,RequestCallback callback, Context activity){
		post(url, new HashMap<String, String>(),null, callback, activity);
	}

	public static void post(String url, String json, Object data, RequestCallback callback, Context activity){
		_callback = callback;
		_data = data;
		OKHttp.activity = activity;
		Log.d("wising","POST请求：\n" + url + "\n");
		Log.d("wising","请求参数：\n" + json);

		RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, json);
		Request request = null;
		if (token != null) {
			request = new Request.Builder()
					.url(url)
					.addHeader("Content-Type", "application/json")
					.addHeader("token",token)
					.post(requestBody)
					.build();
		} else {
			request = new Request.Builder()
					.url(url)
					.addHeader("Content-Type", "application/json")
					.addHeader("token","")
					.post(requestBody)
					.build();
		}
		_callback.onBeforeRequest(_data);
		getClient().newCall(tagged(request)).enqueue(__callback);
	}

	// post请求， form 表单提交
	public static void post(String url, Map<String, String> params, RequestCallback callback, Context activity) {
		post(url, params, null, callback, activity);
	}
	/**
	 * A null or empty url returns before any callback runs and before the static fields change.
	 */
	public static void post(String url, Map<String, String> params, Object data, RequestCallback callback, Context activity) {
		if(url == null || url.equals("")) return;
		_callback = callback;
		OKHttp.activity = activity;
		_data = data;
		FormBody.Builder builder = new FormBody.Builder();
		// The token is put into the caller's map, so the map passed in still holds it afterwards.
		if(params != null && token != null){
			params.put("token",token);
		}

		if(params != null && params.size() > 0) {
			Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, String> e = iterator.next();
				// Null values are logged and replaced with "" in the caller's map, so every form
				// field gets a string. Replacing the value of an existing key is not a structural
				// change, so the iteration goes on.
				if (e.getValue() == null){
					Log.e("OKHTTP",e.getKey()+"的值为null");
					params.put(e.getKey(),"");
				}
			}
		}

		if (params != null && params.size() > 0) {
			for (Entry<String, String> entry : params.entrySet()) {
				builder.add(entry.getKey(), entry.getValue());
			}
		}

		// Kept only for logging and getCurReqUrlAndParams; the values (token, passwords) are masked.
		_curReqUrlAndParams = url + "?";
		// With a null map only "url?" is stored, which getCurReqUrlAndParams trims to the url.
		if (params == null) params = new HashMap<>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			System.out.println("Key = " + entry.getKey());
			// For example, url "u" with keys a and token gives "u?a=***&token=***&", in map order.
			_curReqUrlAndParams = _curReqUrlAndParams + entry.getKey()+"=***&";
		}
		System.out.println("url:" + getCurReqUrlAndParams());

		RequestBody body = builder.build();
		Request request = new Request.Builder()
				.url(url)
				.addHeader("token",token != null ? token : "")
				.post(body)
				.build();
		if (isDebug) {
			RtLog.getLogger().info("POST : " + url);
			RtLog.getLogger().info("PARAMS : " + body.toString());
		}
		_callback.onBeforeRequest(_data);
		getClient().newCall(tagged(request)).enqueue(__callback);
	}

	/**
	 * Like post, with no data of its own: onBeforeRequest and onComplete get null.
	 */
	public static void post2(String url, Map <String, Object> params, RequestCallback callback, Context activity){
		_callback = callback;
		_data = null;
		OKHttp.activity = activity;
		_curReqUrlAndParams = url + "?";
		// The token is added before the masked url is built, so it appears there as token=***.
		if(params != null && token != null){
			params.put("token",token);
		}
		if (params == null) params = new HashMap<>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			System.out.println("Key = " + entry.getKey());
			_curReqUrlAndParams = _curReqUrlAndParams + entry.getKey()+"=***&";
		}
		System.out.println("url:" + getCurReqUrlAndParams());
		FormBody.Builder builder = new FormBody.Builder();

		if (params != null && params.size() > 0) {
			for (Entry<String, Object> entry : params.entrySet()) {
				// Values are sent through toString, and null values as empty strings; unlike post,
				// the caller's map is left unchanged for them.
				if(entry.getValue() != null) {
					builder.add(entry.getKey(), entry.getValue().toString());
				}else{
					builder.add(entry.getKey(), "");
				}
			}
		}

		RequestBody body = builder.build();
		Request request = new Request.Builder()
				.url(url)
				.addHeader("token",token != null ? token : "")
				.post(body)
				.build();
		if (isDebug) {
			RtLog.getLogger().info("POST : " + url);
			RtLog.getLogger().info("PARAMS : " + body.toString());
		}
		_callback.onBeforeRequest(_data);
		getClient().newCall(tagged(request)).enqueue(__callback);
	}

	/**
	 * Uploads with __defaultCb, so the result is only printed.
	 */
	public static void post(String url, File file, Context activity){
		post(url, file, __defaultCb, activity);
	}
	public static void post(String url, File file, RequestCallback callback, Context activity){
		post(url, file, null, callback, activity);
	}

	/**
	 * Looks up the type by file name in the platform's table; a name it does not know gives
	 * "application/octet-stream".
	 */
	private static String guessMimeType(String filePath) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String contentType = fileNameMap.getContentTypeFor(filePath);
		if (contentType == null) contentType = "application/octet-stream";
		return contentType;
	}

	public static void post(String url, File file, Object data, RequestCallback callback, Context activity){
		post(url, file, null, data, callback, activity);
	}
	/**
	 * Builds a multipart body with one part per param, then the file under field name "file" with
	 * its own name as filename. No token header is set; the token goes in only as a form part, and
	 * only when params is non-null.
	 */
	public static void post(String url, File file, Map<String, String> params, Object data, RequestCallback callback, Context activity){
		_callback = callback;
		_data = data;
		OKHttp.activity = activity;
		Log.d("wising","上传图片：\n" + url + "\n");
		if (isDebug) {
			RtLog.getLogger().info("POST : " + url);
			RtLog.getLogger().info("FILE : " + file.getAbsolutePath());
		}
		MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
		if (params != null && token != null){
			params.put("token",token);
		}
		if (params != null && params.size() > 0) {
			for (Entry<String, String> entry : params.entrySet()) {
				multipartBuilder.addPart(Headers.of("Content-Disposition",
						"form-data; name=\"" + entry.getKey() + "\""), RequestBody.create(null, entry.getValue()));
			}
		}
		String fName = file.getName();
		// The file is read when OkHttp writes the body, not here.
		RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(fName)), file);
		multipartBuilder.addPart(Headers.of("Content-Disposition",
				"form-data; name=\"file\"; filename=\"" + fName + "\""), fileBody);
		RequestBody body = multipartBuilder.build();
		Request request = new Request.Builder()
				.url(url)
				.post(body)
				.build();
		_callback.onBeforeRequest(_data);
		getClient().newCall(tagged(request)).enqueue(__callback);
	}

	/**
	 * Builds the same multipart request as the upload post above and sends the file as is.
	 */
	public static void postCompressImage(String url, File file, Map<String, String> params, Object data, RequestCallback callback, Context activity) {
		_callback = callback;
		_data = data;
		OKHttp.activity = activity;
		if (isDebug){
			RtLog.getLogger().info("POST : " + url);
			RtLog.getLogger().info("FILE : " + file.getAbsolutePath());
		}
		MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();

		if (params != null && token != null){
			params.put("token",token);
		}
		if (params != null && params.size() > 0){
			for (Entry<String,String> entry : params.entrySet()){
				multipartBuilder.addPart(Headers.of("Content-Disposition","form-data; name=\"" + entry.getKey() + "\""),
						RequestBody.create(null,entry.getValue()));
			}
		}

		String fName = file.getName();
		RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(fName)),file);
		multipartBuilder.addPart(Headers.of("Content-Disposition","form-data; name=\"file\"; filename=\""+fName + "\""),fileBody);

		RequestBody body = multipartBuilder.build();
		Request request = new Request.Builder()
				.url(url)
				.post(body)
				.build();
		_callback.onBeforeRequest(_data);
		getClient().newCall(tagged(request)).enqueue(__callback);
	}

	// 默认回调
	private static RequestCallback __defaultCb = new RequestCallback() {
		@Override public void onTimeout(Object data) {
			System.out.println("OKHTTP: DEF tileout");
		}

		// getCurReqUrlAndParams holds the last form post's masked url, which need not belong to
		// this request.
		@Override public void onSuccess(Object data) {
			System.out.println(getCurReqUrlAndParams());
			System.out.println("OKHTTP S: " + data.toString());
		}

		@Override public void onFail(Object data) {
			System.out.println("OKHTTP F: " + (data == null ? "" : data.toString()));
		}

		@Override public void onComplete(Object data) {
			System.out.println("OKHTTP onComplete");
		}

		@Override public void onBeforeRequest(Object data) {
			System.out.println("OKHTTP onBeforeRequest");
		}
	};
}
