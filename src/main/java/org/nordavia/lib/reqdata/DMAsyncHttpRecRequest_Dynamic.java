package org.nordavia.lib.reqdata;

import android.os.Handler;

public class DMAsyncHttpRecRequest_Dynamic {
	
    /** Async Task Listener */
    public interface AsyncHttpRecDynamicTaskListener{
        public void onRequestDidFinishLoad(String data);
    }
	
	/**
	 * Bound to the looper of the thread that constructs this object, so build it on a thread that
	 * has a looper; results are posted back to that thread.
	 */
	private final Handler handler = new Handler();
	DMRecRequestItem_Dynamic _recItem = null;
    AsyncHttpRecDynamicTaskListener _listener;

    public DMAsyncHttpRecRequest_Dynamic(DMRecRequestItem_Dynamic item) {
    	_recItem = item;
    }

    /** 设置Http Rec自定义监听器 */
    public void setAsyncHttpRecDynamicTaskListener(AsyncHttpRecDynamicTaskListener listener) {
        _listener = listener;
    }
    
    /**
     * Each call starts a new thread and sends a new request. The listener gets null when the
     * request fails or the server does not answer 200.
     */
    public void execute(){
    	
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
            	try{
            		
                    // the request runs here, off the main thread
            		
            		DMHttpRecRequest_Dynamic request = new DMHttpRecRequest_Dynamic();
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
