/*
 * Waits AppConfig.connectTimeoutMs and resets the activity's token state. It then builds a type-17
 * query task for queryTokenUrl and queues it with tokenResultHandler.
 */
package com.calnolor.app.main;

import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.config.ServerUrls;
import com.calnolor.cj.download.HttpTask;

final class GetTokenRunnable implements Runnable {

	final MainActivity activity;
    
    GetTokenRunnable(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
	    try{
	    	Thread.sleep(AppConfig.connectTimeoutMs);
	    	
	    	activity.resetTokenState();
	    	
	    	// The new task replaces any earlier tokenQueryTask, and GetTokenHandler resubmits this
	    	// same instance when it retries.
	    	activity.tokenQueryTask = new HttpTask(17, ServerUrls.queryTokenUrl);
	    	activity.tokenQueryTask.isEnabled = false;
	    	
			activity.tokenQueryTask.setHandler(activity.tokenResultHandler);
			
	        activity.requestQueue.startTask(activity.tokenQueryTask);
			
			activity.logger.debug(">>>>>>>>>>>>cj send get Token--------------");
	    }
	    catch(InterruptedException e){
	    	activity.logger.logError(e);
	    }
    }
}
