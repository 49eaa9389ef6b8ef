/*
 * Catches uncaught exceptions for the whole process and reports each one to a server before the
 * previously installed handler runs. init gathers the app version, SDK level and Build fields into
 * one ExceptionStatistics, creates the NetWorkManager, and installs this object as the default
 * handler while remembering the previous one. init must run before any crash, because
 * handleException locks on those fields and postReport reads them. On a crash, the report is built
 * and posted on a new thread while the crashing thread waits on a latch; the saved handler takes
 * over after that.
 */
package com.galvivan.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.galvivan.bean.ExceptionStatistics;
import com.galvivan.util.MD5;
import com.galvivan.util.NetWorkManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常崩溃处理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler{

	private Application application;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private static CrashHandler INSTANCE;
	private ExceptionStatistics exceptionStatistics;
	private NetWorkManager netWorkManager;

	private CrashHandler(Application application) {
		this.application = application;
	}
	
	/**
	 * Creates the instance on the first call only; the Application passed on later calls is
	 * ignored.
	 */
	public static CrashHandler getInstance(Application application) {
	    if (INSTANCE == null) {
	        INSTANCE = new CrashHandler(application);
	    }
	    return INSTANCE;
	}
	
	//崩溃时手机信息的统计
	public void init(Context ctx){
		getInformation(ctx);
		if(netWorkManager==null){
			netWorkManager = new NetWorkManager(ctx);
		}
		
		// The previous handler is saved before this one replaces it, so uncaughtException can
		// still pass the crash on to it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();//系统默认的
	    Thread.setDefaultUncaughtExceptionHandler(this);//统一由CrashHandler接管
	}

	/**
	 * handleException always returns false, so whenever a default handler was saved it runs once
	 * the report thread has finished sending the report.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		//交给系统默认的来处理的话就会退出程序了。
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
	
	//处理异常
	private boolean handleException(Throwable ex) {
		if(ex!=null){
			// Message and stack are captured as finals so the report thread can read them; when
			// getLocalizedMessage is null, string concatenation makes the detail start with
			// "null".
			final String message = ex.getLocalizedMessage();
			final StackTraceElement[] stack = ex.getStackTrace();
			// The latch keeps the crashing thread inside handleException until postReport has
			// returned or thrown, so the report goes out before the default handler runs;
			// countDown sits in finally so a failing post still releases the wait.
			final CountDownLatch latch = new CountDownLatch(1);
			
			new Thread(){
				@Override
				public void run() {
					// The thread needs its own Looper for the loop call at the end; once
					// Looper.loop starts, this thread stays in its message loop after the report
					// is sent.
					Looper.prepare();
					
					String str = message;
					// Locking exceptionStatistics keeps two crashing threads from interleaving
					// their error fields and their posts.
					synchronized (exceptionStatistics) {
						exceptionStatistics.setErrorType(message);
						// Each frame appends one segment; for example, message "boom" with one
						// frame gives "boom file:A.java class:a.A method:run line:12".
						for(int i=0;i<stack.length;i++){
						      str=str+" file:"+stack[i].getFileName()+" class:"+stack[i].getClassName() + 
						             " method:"+stack[i].getMethodName()+" line:"+stack[i].getLineNumber();
						}
						exceptionStatistics.setErrorDetail(str);
						try {
							postReport(str);//向服务器报告错误
						} finally {
							latch.countDown();
						}
					}
                    
                    Looper.loop();
				};
			}.start();
			try {
				// If the waiting thread is interrupted, the wait ends early and the default
				// handler may run before the post finishes.
				latch.await();
			} catch (InterruptedException ignore) {}
		}
		return false;
	}
	
	/**
	 * Fills the shared ExceptionStatistics; the version name stays unset if the package lookup
	 * fails or has no version name.
	 */
	private void getInformation(Context mContext){
		if(exceptionStatistics==null){
			exceptionStatistics = new ExceptionStatistics();
		}
	    try {
	           PackageManager pm = mContext.getPackageManager();
	           PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
	           if (pi != null) {
	               if (pi.versionName != null) {
	            	   exceptionStatistics.setVersionName(pi.versionName);
	               }
	           }
	           exceptionStatistics.setSDKVersion(android.os.Build.VERSION.SDK);
	    } catch (PackageManager.NameNotFoundException ignore) {}
	    // Reads Build's static fields by reflection and keeps only MANUFACTURER, MODEL and
	    // CPU_ABI; a field that cannot be read is skipped.
	    Field[] fields = Build.class.getDeclaredFields();   
	    for (Field field : fields) {   
	           try {   
	              field.setAccessible(true);   
	              if("MANUFACTURER".equals(field.getName())){
	            	  exceptionStatistics.setMANUFACTURER(field.get(null ).toString());
	              }else if ("MODEL".equals(field.getName())){
	            	  exceptionStatistics.setMODEL(field.get(null ).toString());
	              }else if ("CPU_ABI".equals(field.getName())){
	            	  exceptionStatistics.setCPU_ABI(field.get(null ).toString());
	              }
	           } catch (Exception e) {}
	     }
	}
	
	/**
	 * Sends one report. The same values go into params and into a '|'-joined string of key=value
	 * pairs, which is split back apart and hashed by MD5.getMD5Str to form the sign parameter.
	 * errorType is cut to 100 characters and errorDetail to 2000 in both places, so the hashed
	 * values equal the sent ones.
	 */
	private void postReport(String file){
		//网络请求
		String url = "/bugLog";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("mobileBrand", exceptionStatistics.getMANUFACTURER());
		params.put("mobileModel", exceptionStatistics.getMODEL());
		params.put("cpuType", exceptionStatistics.getCPU_ABI());
		params.put("systemVersion", exceptionStatistics.getSDKVersion());
		params.put("appVersion", exceptionStatistics.getVersionName());
		params.put("errorType", spiltTo(exceptionStatistics.getErrorType(),100));
		params.put("errorDetail", spiltTo(exceptionStatistics.getErrorDetail(),2000));
		params.put("api_user", "ios_280");
		params.put("from", "android");
		params.put("user_id", AppApplication.consumer.getUserId());
		
		String md5 = null;
		StringBuffer s = new StringBuffer();
		s.append("mobileBrand="+exceptionStatistics.getMANUFACTURER()+"|" +
				"mobileModel="+exceptionStatistics.getMODEL()+"|" +
				"cpuType="+exceptionStatistics.getCPU_ABI()+"|" +
				"systemVersion="+exceptionStatistics.getSDKVersion()+"|" +
				"appVersion="+exceptionStatistics.getVersionName()+"|" +
				"errorType="+spiltTo(exceptionStatistics.getErrorType(),100)+"|" +
				"errorDetail="+spiltTo(exceptionStatistics.getErrorDetail(),2000)+"|" +
				"api_user=ios_280|from=android|user_id="+AppApplication.consumer.getUserId());
		String[] ss = s.toString().split("\\|");
		try {
			// If hashing throws, sign is sent as null.
			md5 = MD5.getMD5Str(ss);
		}catch (Exception e){}
		params.put("sign",md5);
		
		// The upload runs on the report thread; a reply that is not valid JSON is only logged.
		String json = netWorkManager.httpUpload(url,params);
		if(json!=null){
			try {
				JSONObject jsonObject = new JSONObject(json);
				int code = jsonObject.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Truncates to at most len characters; for example, ("abcdef", 3) gives "abc", while null and
	 * shorter strings come back unchanged.
	 */
	private String spiltTo(String str,int len){
		if(str!=null){
			int length = str.length();
			if(length>len){
				length = len;
				return str.substring(0,length);
			}
		}
		return str;
	}
}
