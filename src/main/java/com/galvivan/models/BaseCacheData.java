/*
 * Loads one kind of server data with a JSON cache keyed by getUrl() plus getUrlAddParams().
 * loadCache shows any cached JSON at once and, when the cache is missing or its stored time is
 * more than 800 ms old, also fetches fresh JSON on a background thread. Both paths end in
 * successData, which saves first-page server JSON and parses and delivers the result on
 * AppApplication.handler; subclasses supply the URL, parameters, parsing and the result callbacks.
 */
package com.galvivan.models;

import com.galvivan.application.AppApplication;
import com.galvivan.db.JsonDao;
import com.galvivan.library.utils.NetworkUtil;
import com.galvivan.util.NetWorkManager;

import java.util.Map;

public abstract class BaseCacheData<T> {

	private JsonDao jsonDao;
	private NetWorkManager netWorkManager = new NetWorkManager(AppApplication.context);


	public BaseCacheData() {
		if(jsonDao==null){
			jsonDao=new JsonDao(AppApplication.context);
		}
	}

	public void loadCache(final int page) {
			String json=loadLocalData(page);
			// The stamp is compared in milliseconds, so a cache stored 1 s ago already triggers a
			// server load; the cached JSON is still delivered as well, so a subclass may receive
			// both.
			if(System.currentTimeMillis()-jsonDao.getTimeByUrl(getUrl()+getUrlAddParams())>800||json==null){
				loadServer(page);
			}
			if(json!=null){
				successData(json, page, false);
			}


	}

	private void savaLocalData(String json){
		if(jsonDao!=null){
			jsonDao.insertJson(getUrl()+ getUrlAddParams(), json, System.currentTimeMillis());
		}
	}

	private void loadServer(final int page) {
		//解析参数
		final Map<String, Object> params = getParams(page);
		final NetWorkManager manager = netWorkManager;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A subclass can return JSON from getUpload to skip the HTTP request.
				String json = getUpload();
				if (json==null) {
					json = manager.submitHttpRequest(getUrl(), params);
				}
				if (json != null) {
					successData(json, page,true);
				} else {
					AppApplication.handler.post(new Runnable() {
						@Override
						public void run() {
							requestFailure(300,null);
						}
					});
				}
			}
		}).start();
	}

	protected void successData(final String json, final int page,final boolean isSave) {
		// Only pages 0 and 1 from the server are cached, so the one key holds first-page data.
		if ((page == 1 || page == 0) && isSave) {
			savaLocalData(json);
		}

		AppApplication.handler.post(new Runnable() {
			@Override
			public void run() {
				T t = parseJson(json);
				if (t==null) {
					requestFailure(402, null);
				} else {
					// isSave is true only for server data, so its negation tells the subclass the
					// data came from the cache.
					successDataFromHttp(t, !isSave);
				}
			}
		});

	}

	/**
	 * Offline, the cached JSON is returned for any page; online, only for page 0 or 1.
	 */
	private String loadLocalData(int page){
		String json=null;
		//判断当前网络状态
		boolean state= NetworkUtil.checkNetworkState(AppApplication.context);
		if(!state){//当前没网
			if(jsonDao!=null){
				json = jsonDao.getJsonByUrl(getUrl()+getUrlAddParams());
			}
		}else {//有网
			//首先获取缓存，先展示后刷新
			if(jsonDao!=null&&(page==0||page==1)){
				json = jsonDao.getJsonByUrl(getUrl()+getUrlAddParams());
			}
		}
		return json;
	}


	public void release(){
		if (jsonDao!=null){
			jsonDao.closeDb();
			netWorkManager=null;
			jsonDao=null;
		}
	}


	public abstract Map<String, Object> getParams(int page);

	public String getUrlAddParams() {
		return null;
	}

	protected abstract void successDataFromHttp(T t, boolean isFromCache);

	protected abstract void requestFailure(int errType, String message);

	public abstract String getUrl();

	public abstract T parseJson(String json);

	public String getUpload() {
		return null;
	}
}
