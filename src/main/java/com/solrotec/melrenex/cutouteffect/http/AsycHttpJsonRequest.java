package com.solrotec.melrenex.cutouteffect.http;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsycHttpJsonRequest {

	/**
	 * System property holding the base address of the local content server (for example
	 * http://127.0.0.1:8080). When it is set, every request goes there: it replaces scheme://host
	 * of the fixed URL and keeps its path and query.
	 */
	public static final String CONTENT_SERVER = "content.server";

	/**
	 * The fixed URL as it is sent: unchanged without the setting, else the content server's
	 * address followed by the URL's path and query.
	 */
	public static String toContentServer(String url) {
		String server = System.getProperty(CONTENT_SERVER);
		if (server == null) return url;
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return path < 0 ? server : server + url.substring(path);
	}

	public static void asyncHttpJsonRequest(String baseUrl, String jsonString, AsyncHttpJsonRequestListener httpJsonRequestLitener){
		AsycHttpJsonRequest request = new AsycHttpJsonRequest(baseUrl, jsonString);
		request.setHttpJsonRequestLitener(httpJsonRequestLitener);
		request.execute();
	}
	
	int mConnectionTimeout = 8000;
	int mReadTimeout = 8000;
	
	AsyncHttpJsonRequestListener mListener;
		
	private String mBaseUrl;
	private String mJsonString;
	
	
	public AsycHttpJsonRequest(String baseUrl, String jsonString){
		this.mBaseUrl = baseUrl;
		this.mJsonString = jsonString;
	}
	
	public void setHttpJsonRequestLitener(AsyncHttpJsonRequestListener httpJsonRequestLitener){
		this.mListener = httpJsonRequestLitener;
	}

	/**
	 * Both listener callbacks run on the main thread, whichever thread builds the request.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	public void execute()
    {
        new Thread(new Runnable() {
            public void run() {
            	// Stays null on any non-200 status or any exception, and null is what sends the
            	// listener to the failure callback.
            	String respString = null;
               try {
                	URL requestUrl = new URL(toContentServer(mBaseUrl));
                	HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
                	// Without a JSON string the request is a plain GET.
                	connection.setRequestMethod(mJsonString == null ? "GET" : "POST");
                	connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                	connection.setRequestProperty("Accept", "application/json");
                	connection.setDoOutput(mJsonString != null);
                	connection.setDoInput(true);
                	connection.setConnectTimeout(mConnectionTimeout);
                	connection.setReadTimeout(mReadTimeout);
                	if (mJsonString != null) {
                	DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                	dos.write(mJsonString.getBytes("UTF-8"));
                	dos.flush();
                	dos.close();
                	}
                	int responseCode = connection.getResponseCode();
                	// Only 200 counts as success. Every other status, including other 2xx codes,
                	// is reported as a failure.
                	if(responseCode == 200){
                		BufferedInputStream entityin = new BufferedInputStream(connection.getInputStream());
                		byte[] contents = new byte[1024];
                		// Decoded once at the end, so a character split between two reads stays whole.
                		ByteArrayOutputStream result = new ByteArrayOutputStream();
                		int length = 0;
                		while ((length = entityin.read(contents)) != -1) {
                			result.write(contents, 0, length);
                		}
                		respString = result.toString("UTF-8");
                	}
        	        connection.disconnect();  
               } catch (Exception e) {
                   e.printStackTrace();               
               }
                final String fRespString = respString;
                handler.post(new Runnable() {
                    public void run() {
                    	// With no listener set, the result is dropped silently.
                    	if(mListener != null){
                    		if(fRespString != null)
                    			mListener.onRequestDidFinishLoad(fRespString);
                    		else
                    			mListener.onRequestDidFailedStatus((Exception)null);
                    	}
                    }
                });
            }
        }).start();
    }
	
	 /**
	  * Exactly one of these is called per request. The failure callback always receives a null
	  * exception here.
	  */
	 public interface AsyncHttpJsonRequestListener{
		public void onRequestDidFailedStatus(Exception e);
		public void onRequestDidFinishLoad(String string);
	}
}
