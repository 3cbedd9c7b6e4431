/*
 * Runs an empty background step, then calls initNetworkState on the owning activity once back on
 * the main thread.
 */
package com.calnolor.app.main;

import android.os.AsyncTask;

final class AsyncInitTask extends AsyncTask {
	final MainActivity activity;
	
    AsyncInitTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {     
    	return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
    	activity.initNetworkState();
    }
}
