package com.solrotec.melrenex.cutouteffect.http;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsycHttpJsonRequest {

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
	 * new Handler() binds to the Looper of the thread that builds this request, so both listener
	 * callbacks run on that thread. Building a request on a thread without a Looper throws.
	 */
	private final Handler handler = new Handler();
	public void execute()
    {
        new Thread(new Runnable() {
            public void run() {
            	// Stays null on any non-200 status or any exception, and null is what sends the
            	// listener to the failure callback.
            	String respString = null;
               try {
                	URL requestUrl = new URL(mBaseUrl);
                	HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
                	connection.setRequestMethod("POST");
                	connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                	connection.setRequestProperty("Accept", "application/json");
                	connection.setDoOutput(true);
                	connection.setDoInput(true);
                	connection.setConnectTimeout(mConnectionTimeout);
                	connection.setReadTimeout(mReadTimeout);
                	DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                	dos.writeBytes(mJsonString);
                	dos.flush();
                	dos.close();
                	int responseCode = connection.getResponseCode();
                	// Only 200 counts as success. Every other status, including other 2xx codes,
                	// is reported as a failure.
                	if(responseCode == 200){
                		BufferedInputStream entityin = new BufferedInputStream(connection.getInputStream());
                		byte[] contents = new byte[1024];
                		String result = "";
                		int length = 0;
                		while ((length = entityin.read(contents)) != -1) {
                			result += new String(contents, 0, length);
                		}
                		respString = result;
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
