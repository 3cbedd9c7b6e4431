/*
 * Handles the init request reply. Codes 5, 7 and 8 mark registration as done and clear hasInit.
 * Code 1 with a HashMap either handles an error code (a new token for 2002 or 2003, a broadcast
 * otherwise) or acts on the content. A non-empty playUrl is played either by a third party through
 * a broadcast or by playeractivity, depending on AppConfig.permissionCode. Otherwise a non-empty
 * orderList opens NewOrderActivity, and an empty playUrl broadcasts codeTimeout.
 */
package com.calnolor.app.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calnolor.cj.activity.NewOrderActivity;
import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.player.playeractivity;

import java.util.HashMap;
import java.util.List;

final class InitRequestHandler extends Handler {
	final MainActivity activity;
	
    InitRequestHandler(MainActivity activity) {
    	super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
    	activity.logger.debug("....---....---->>>>>sendInitRequestHandler" + msg.what + "/" + msg.obj);
        
    	// Returning in codes 5, 7 and 8 skips the isRegistered reset at the end, so the flag stays
    	// true.
    	switch (msg.what) {
          default:
            break;

          case 8:
            AppConfig.isRegistered = true;
            AppConfig.hasInit = false;
            return;
          case 7:
            AppConfig.isRegistered = true;
            AppConfig.hasInit = false;
            return;
          case 5:
        	AppConfig.isRegistered = true;
        	AppConfig.hasInit = false;
            return;
          case 1:
        	  if (msg.obj != null && 
		          msg.obj instanceof HashMap) {
		            	// The raw map holds mixed values: strings for code, playUrl and the times,
		            	// and a List for orderList, hence a cast for each key.
		            	HashMap map = (HashMap)msg.obj;
			          	
		              	String errCode = (String)map.get("code");
		              	if(errCode != null && !"".equals(errCode)){
		              		activity.logger.debug(">>>errCode = " + errCode);
			              	//重新向服务器申请token
		              		if ("2002".equals(errCode) || "2003".equals(errCode)) {
		              			activity.requestToken(activity.loginRequest);
		              		}
		              		else{
		            			    //定义隐式intent
					            		Intent intent = new Intent();
					            		
					            		intent.setAction("com.cmv.sdk.AppactReceive");
					            		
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
		              	else{
		              		String playerUrl = (String)map.get("playUrl");
		              		activity.logger.debug("playerUrl="+playerUrl);
		              		List orderList = (List)map.get("orderList");
		              		
				            // playUrl takes precedence, so a reply holding both a playUrl and
				            // orders plays the content instead of showing the order page.
				            if((playerUrl != null && !"".equals(playerUrl))){
			                
			                	// With a valid playUrl, a permissionCode other than 1 or 2 leads
			                	// to no action at all.
			                	if( AppConfig.permissionCode  == 2 ){//三方播放
			                	
				                	activity.logger.debug("-------------------三方播放-----------------------");
				                    //定义隐式intent
				                    Intent intent = new Intent();
			                		// This broadcast carries no Cmv_ErrorCode, only the play URL
			                		// and its start and end times.
			                		intent.setAction("com.cmv.sdk.AppactReceive");
			                		
			                		//给intent传递数据
			                		intent.putExtra("PLAYERURL", (String)map.get("playUrl"));
			                		intent.putExtra("STARTTIME", (String)map.get("startTime"));
			                		intent.putExtra("ENDTIME", (String)map.get("endTime"));
			                		
			                		//发送广播
			                		activity.sendBroadcast(intent);
			                	}
			                	else if(AppConfig.permissionCode == 1){//自己播放
				                	
			                		activity.logger.debug("-------------------自己播放-----------------------");
			                		activity.logger.debug("startTime是什么==="+(String)map.get("startTime"));
			                    	activity.logger.debug("endTime是什么==="+(String)map.get("endTime"));
			                    	//自己播放
		                			Intent intent = new Intent(activity, playeractivity.class);
		                			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                		// The in-app player receives the same three extras as the
			                		// third-party broadcast, so both paths get identical input.
			                		intent.putExtra("PLAYERURL", (String)map.get("playUrl"));
			                		intent.putExtra("STARTTIME", (String)map.get("startTime"));
			                		intent.putExtra("ENDTIME", (String)map.get("endTime"));
			                		activity.startActivity(intent);
			                	}
		                	}
		                	else if(orderList != null && orderList.size() != 0){
					    	  // The whole reply is stored in MVApplication before the order page
					    	  // starts. Only the content id and node id travel as intent extras.
					    	  MVApplication.getInstance().setSettingsMap(map);
					    	  //将当前的contentid和nodeid传递给订购页
					    	  Intent intent = new Intent(activity, NewOrderActivity.class);//订购页面
		            		  intent.putExtra("Cmv_ContentID", activity.contentId);
		            		  intent.putExtra("Cmv_NodeID", activity.nodeId);
		            		  activity.logger.debug("ContentID----123----->>><<>" + activity.contentId);
		            		  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            		  activity.startActivity(intent);
		                    }
		                    else if("".equals(playerUrl)){
		                    	//定义隐式intent
			            		Intent intent = new Intent();
			            		
			            		intent.setAction("com.cmv.sdk.AppactReceive");
			            		intent.putExtra("Cmv_ErrorCode", AppConfig.codeTimeout);
			            		activity.sendBroadcast(intent);
		                    }
	              		}
		          	}
		          	
		          	// This line is reached for every code-1 message, including one whose obj is
		          	// null or not a map.
		          	AppConfig.isRegistered = false;
			        break;
          }
        
    }
}
