package org.nordavia.lib.reqdata;

import android.os.Handler;

public class DMAsyncHttpRecRequest {
	
    /** Async Task Listener */
    public interface AsyncHttpRecTaskListener{
        public void onRequestDidFinishLoad(String data);
    }
	
	/**
	 * Bound to the looper of the constructing thread, so build it on a thread that has a looper;
	 * results are posted back to that thread.
	 */
	private final Handler handler = new Handler();
	DMRecRequestItem _recItem = null;
    AsyncHttpRecTaskListener _listener;

    public DMAsyncHttpRecRequest(DMRecRequestItem item) {
    	_recItem = item;
    }

    /** 设置Http Rec自定义监听器 */
    public void setAsyncHttpRecTaskListener(AsyncHttpRecTaskListener listener) {
        _listener = listener;
    }
    
    /**
     * Each call starts a new thread and sends a new request. The listener gets null on failure or
     * a non-200 answer.
     */
    public void execute(){
    	
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
            	try{
            		
                    // the request runs here, off the main thread
            		
            		DMHttpRecRequest request = new DMHttpRecRequest();
            		final String result = request.request(_recItem);
            		
                    // return output at here
                    handler.post(new Runnable() {
						
						@Override
						public void run() {
			                // The listener is read at delivery time, so one set after execute()
			                // still gets the result.
			                if(_listener != null){
			                    _listener.onRequestDidFinishLoad(result);
			                }
						}
					});
            	}catch(Exception e){
            		
                    handler.post(new Runnable() {
						
						@Override
						public void run() {
			                if(_listener != null){
			                    _listener.onRequestDidFinishLoad(null);
			                }
						}
					});
            	}

            }
        });
        thread.start();
    }


}
