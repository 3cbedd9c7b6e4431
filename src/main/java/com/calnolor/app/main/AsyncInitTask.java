package com.calnolor.app.main;

import android.os.AsyncTask;

final class AsyncInitTask extends AsyncTask {
	final MainActivity activity;
	
    AsyncInitTask(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfInteger) {     
    	return null;
    }

    @Override
    protected final void onPostExecute(Object paramVoid) {
    	activity.initNetworkState();
    }
}
