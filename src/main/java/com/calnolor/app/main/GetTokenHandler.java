/*
 * Processes the token request result on the thread this handler is bound to. A status of 0 stores
 * the IMSI source, the random seed and the returned tempid, and writes the token through the
 * activity. On network types 1 or 2 it then resumes either the task that was waiting for a token
 * or a login. Any other status retries the query with a one-second pause until tokenRetryCount
 * reaches 3, then falls back to a new token request, tracking the round in AppConfig.tokenRound. A
 * reply with no status but with an error code is broadcast as Cmv_ErrorCode.
 */
package com.calnolor.app.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calnolor.cj.config.AppConfig;
import com.calnolor.app.util.CommonUtil;
import com.calnolor.app.util.PreferenceStore;

import java.util.HashMap;

final class GetTokenHandler extends Handler {
	final MainActivity activity;
	
	GetTokenHandler(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		activity.logger.debug("getLoginPackageHandler" + msg.what + "/" + msg.obj);
		
		// Codes 5 and 7 are ignored and code 8 only logs; none of them changes state.
		switch (msg.what) {
          case 7:
          {
        	break;
          }
          case 8:
        	  activity.logger.warn("========getToken=====AirMode============");
        	  if(AppConfig.networkType == 1) activity.logger.warn("========getToken=====AirMode============");
          	break;
          case 5:
          {
        	break;
          }
          case 1:
	          if (msg.obj != null && 
	              msg.obj instanceof HashMap) {
		          	HashMap<String, String> map = (HashMap<String, String>)msg.obj;
		          	
				  	    activity.logger.debug((new StringBuilder(">>>>>>>cj getTokenHandler =")).append(map.get("status")).toString());
		          	
					// A status key mapped to null is treated like a missing status, so the reply
					// goes to the error-code branch.
					if( (map.containsKey("status")) && (map.get("status") != null)) {
							
						//token请求有回应
						String status   = map.get("status");
						
					    if("0".equals(status)) {
					    	  
					          // tokenRound returns to 1 on success; the failure branch below sets
					          // it to 2 when it has to request a new token.
					          AppConfig.tokenRound = 1;
					          
					          //将IMSISource和随机数种子保存到本地
					          PreferenceStore.getInstance(activity).saveImsi(AppConfig.imsiSource);
					          PreferenceStore.getInstance(activity).saveRandom(AppConfig.randomSeed);
					          //将token暂存到本地
					          String token = map.get("tempid");
					          activity.logger.debug("----------------0---------------------" + token);
					          try {
					        	  activity.logger.debug("----------------1---------------------");
					        	  AppConfig.cachedAccount = token;
					        	  AppConfig.isLocalCache = true;
					        	  // The cached account keeps the token as given, while the stored
					        	  // tempid first passes through CommonUtil.toDigitString.
					        	  PreferenceStore.getInstance(activity).saveTempId(CommonUtil.toDigitString(token));
							      activity.logger.debug((new StringBuilder(">>>>>>>>>>>>>>>>>token = ")).append(token).toString());
							      activity.writeMessage(token);
							      // Only network types 1 and 2 continue automatically; for other
							      // types the token is only stored.
							      if((AppConfig.networkType == 1) || (AppConfig.networkType == 2)){
							    	  // A task queued while the token was missing takes priority
							    	  // over a new login, and the play request follows it.
							    	  if(activity.taskAwaitingToken != null) {
							    		  activity.requestQueue.startTask(activity.taskAwaitingToken);
							    		  MainActivity.startPlayRequest(activity);
							    	  }
							    	  else activity.dispatchLogin();	
							      }
					          } catch(Exception e)
					          {
					        	  e.printStackTrace();
					          }
					      }
					      else{
				  		    // tokenRetryCount is never reset in this class, so counts 0, 1 and 2
				  		    // each retry once, and count 3 moves on to the branches below.
				  		    if(activity.tokenRetryCount  < 3){
				  		    	activity.tokenRetryCount++;
					  		    try {
								  		// The one-second sleep blocks this handler's own thread
								  		// before the same tokenQueryTask is resubmitted.
								  		Thread.sleep(1000);
							     } 
							     catch (InterruptedException e) {
							    	 e.printStackTrace();
							     }
						         activity.tokenQueryTask.setHandler(activity.tokenResultHandler);
								
							     activity.requestQueue.startTask(activity.tokenQueryTask);
				  		    }
				  		    else if(("021".equals(status)) && (AppConfig.tokenRound == 2)){
				  		    	AppConfig.tokenRound = 1;
							 
				  		    } else{
				  		    	activity.logger.debug(">>>>>>>>>>>>get token agin");
				  		    	
				  		    	AppConfig.tokenRound = 2;
				  		    	 
				  		    	activity.requestToken(null);
				  		   }
					     }
					}
					else{
				  		String errCode = map.get("code");
				  		
				  		if(errCode != null && !"".equals(errCode)){
				  			activity.logger.debug(">>>errCode = " + errCode);
					    	//定义隐式intent
		            		Intent intent = new Intent();
				    	
				    		intent.setAction("com.cmv.sdk.AppactReceive");
				    		//给intent传递数据
				    		
				    		if ("906".equals(errCode)) {
				    			intent.putExtra("Cmv_ErrorCode", AppConfig.codeCancel);
				    		}else if ("907".equals(errCode)) {
				    			intent.putExtra("Cmv_ErrorCode", AppConfig.codeCancel);
				    		}else if ("908".equals(errCode)) {
				    			intent.putExtra("Cmv_ErrorCode", AppConfig.codeError);
				    		}else if ("909".equals(errCode)) {
				    			intent.putExtra("Cmv_ErrorCode", AppConfig.codeCancel);
				    		}else if ("910".equals(errCode)) {
				    			intent.putExtra("Cmv_ErrorCode", AppConfig.codeCancel);
				    		}
				    		//发送广播
				    		activity.sendBroadcast(intent);
				  		} 
					}
	          	}
        }
	}
}
