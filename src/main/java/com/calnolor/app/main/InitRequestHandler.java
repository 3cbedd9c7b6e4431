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
	
    InitRequestHandler(MainActivity paramMainActivity) {
    	super();
        this.activity = paramMainActivity;
    }

    @Override
    public final void handleMessage(Message paramMessage) {
    	activity.logger.debug("....---....---->>>>>sendInitRequestHandler" + paramMessage.what + "/" + paramMessage.obj);
        
    	switch (paramMessage.what) {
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
        	  if (paramMessage.obj != null && 
		          paramMessage.obj instanceof HashMap) {
		            	HashMap localHashMap = (HashMap)paramMessage.obj;
			          	
		              	String errCode = (String)localHashMap.get("code");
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
		              		String playerUrl = (String)localHashMap.get("playUrl");
		              		activity.logger.debug("playerUrl="+playerUrl);
		              		List orderList = (List)localHashMap.get("orderList");
		              		
				            if((playerUrl != null && !"".equals(playerUrl))){
			                
			                	if( AppConfig.permissionCode  == 2 ){//三方播放
			                	
				                	activity.logger.debug("-------------------三方播放-----------------------");
				                    //定义隐式intent
				                    Intent intent = new Intent();
			                		intent.setAction("com.cmv.sdk.AppactReceive");
			                		
			                		//给intent传递数据
			                		intent.putExtra("PLAYERURL", (String)localHashMap.get("playUrl"));
			                		intent.putExtra("STARTTIME", (String)localHashMap.get("startTime"));
			                		intent.putExtra("ENDTIME", (String)localHashMap.get("endTime"));
			                		
			                		//发送广播
			                		activity.sendBroadcast(intent);
			                	}
			                	else if(AppConfig.permissionCode == 1){//自己播放
				                	
			                		activity.logger.debug("-------------------自己播放-----------------------");
			                		activity.logger.debug("startTime是什么==="+(String)localHashMap.get("startTime"));
			                    	activity.logger.debug("endTime是什么==="+(String)localHashMap.get("endTime"));
			                    	//自己播放
		                			Intent intent = new Intent(activity, playeractivity.class);
		                			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                		intent.putExtra("PLAYERURL", (String)localHashMap.get("playUrl"));
			                		intent.putExtra("STARTTIME", (String)localHashMap.get("startTime"));
			                		intent.putExtra("ENDTIME", (String)localHashMap.get("endTime"));
			                		activity.startActivity(intent);
			                	}
		                	}
		                	else if(orderList != null && orderList.size() != 0){
					    	  MVApplication.getInstance().setSettingsMap(localHashMap);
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
		          	
		          	AppConfig.isRegistered = false;
			        break;
          }
        
    }
}
