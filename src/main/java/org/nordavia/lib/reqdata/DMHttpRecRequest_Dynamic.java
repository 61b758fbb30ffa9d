/*
 * Posts twelve app, locale and device values to a randomly chosen recommendation endpoint and
 * returns the reply body. request takes every value from a DMRecRequestItem_Dynamic, encodes them
 * as a UTF-8 form and sends them with 5-second connect and read timeouts. A 200 status yields the
 * body text, while any other status or a caught protocol or I/O failure yields null. The call
 * blocks, so the async wrapper in this package runs it on its own thread and posts the result to a
 * Handler.
 */
package org.nordavia.lib.reqdata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.solrotec.melrenex.cutouteffect.http.AsycHttpJsonRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class DMHttpRecRequest_Dynamic {

    /**
     * item must be non-null. Values wrapped in String.valueOf become the text "null" when null;
     * name, language name and phone model are passed unchanged.
     */
    public String request(DMRecRequestItem_Dynamic item) {

    	String strRet = null;
        // 创建请求对象
    	String url = AsycHttpJsonRequest.toContentServer(getRequestUrl());
        // The target is the random address after toContentServer has been applied to it.
        HttpPost httpRequest = new HttpPost(url);
        
        // 传递的参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("app_name", item.getName()));
        params.add(new BasicNameValuePair("language", String.valueOf(item.getLanguage())));
        params.add(new BasicNameValuePair("platform", String.valueOf(item.getPlatform())));
        params.add(new BasicNameValuePair("statue", String.valueOf(item.getStatue())));
        
        params.add(new BasicNameValuePair("language_name", item.getLanguageName()));
        params.add(new BasicNameValuePair("country_code", String.valueOf(item.getCountryOSS())));
        params.add(new BasicNameValuePair("country", String.valueOf(item.getCountry())));
        params.add(new BasicNameValuePair("app_version", String.valueOf(item.getAppVersion())));

        params.add(new BasicNameValuePair("phone_model", item.getPhoneModel()));
        params.add(new BasicNameValuePair("sdk_version", String.valueOf(item.getSDKVersion())));
        params.add(new BasicNameValuePair("sys_version", String.valueOf(item.getSysVersion())));
        params.add(new BasicNameValuePair("package_name", String.valueOf(item.getPackageName())));
        
        // A caught exception anywhere in here skips the assignment below, so the method returns
        // null.
        try {
            // 发出HTTP request
            httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
            // 取得HTTP response
            
            HttpClient client = new DefaultHttpClient();
            
    		// Timeouts are stored in the client's params before execute so that they govern this
    		// request.
    		HttpParams httpParameters = client.getParams();
    		// Set the timeout in milliseconds until a connection is established.
    		int timeoutConnection = 5000;
    		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    		// Set the default socket timeout (SO_TIMEOUT) 
    		// in milliseconds which is the timeout for waiting for data.
    		int timeoutSocket = 5000;
    		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            // Blocking call; a dead server fails after about 5 seconds to connect, or 5 seconds
            // without data.
            HttpResponse httpResponse = client.execute(httpRequest);
            
            // 若狀態碼為200 ok
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
            	// Converts the whole entity to a string, decoding with its charset header or
            	// ISO-8859-1 by default.
            	strRet = EntityUtils.toString(httpResponse.getEntity());
            } else {
            	strRet = null;
            }
            // Closes the client's connections, read or not.
            client.getConnectionManager().shutdown();
 
            
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }

        // Returns the body for status 200, and null in every other outcome.
        return strRet;
    }

	/**
	 * Rebuilds the five-address list on each call and returns one uniformly at random. Example:
	 * nextInt(5) giving 0 selects the first entry.
	 */
	public String getRequestUrl(){
		List<String> messages = new ArrayList<String>();
		messages.add("http://s1.recsrv.example/recommend_new_src/public/rec_apps");
		messages.add("http://s2.recsrv.example/recommend_new_src/public/rec_apps");
		messages.add("http://s3.recsrv.example/recommend_new_src/public/rec_apps");
		messages.add("http://s4.recsrv.example/recommend_new_src/public/rec_apps");
		messages.add("http://s5.recsrv.example/recommend_new_src/public/rec_apps");
		// A fresh Random per call means the server choice does not depend on earlier calls.
		int index = new Random().nextInt(messages.size());
		if(index >= messages.size()){
			index = 0;
		}
		return messages.get(index);
	}
}
