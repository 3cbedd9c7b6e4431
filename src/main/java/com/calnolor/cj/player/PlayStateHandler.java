/*
 * Turns native player status codes, posted as message.what, into UI updates on the player
 * activity. Codes 0 to 8 show an error text in the percent label. Code 9 updates progress and time
 * labels, 10 marks the end of playback, and 11 and 12 refresh the time labels. For a live
 * (isCjRequest) stream, progress is measured inside the current program window set by startTime
 * and endTime. When that window is passed, the next program is looked up in the map that
 * LiveRequestHandler stored on the application object.
 */
package com.calnolor.cj.player;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calnolor.app.main.MVApplication;
import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.model.UpdateInfo;
import com.calnolor.net.R;

import java.util.List;

final class PlayStateHandler extends Handler{
	final playeractivity activity;
	PlayStateHandler(playeractivity activity){
		super();
		this.activity=activity;
	}

	public final void handleMessage(Message message)
	{
		switch(message.what)
		{
		case 0:
			activity.updatePercentView.setText("不支持的编码格式");
			break;

		case 2:
			activity.updatePercentView.setText("不支持的文件封装格式");
			break;

		case 1:
			activity.updatePercentView.setText("连接失败");
			break;

		case 3:
			activity.updatePercentView.setText("打开地址失败");
			break;

		case 4:
			activity.updatePercentView.setText("快进快退失败");
			break;

		case 5:
			activity.updatePercentView.setText("切换失败");
			break;

		case 6:
			activity.updatePercentView.setText("解析文件失败");
			break;

		case 7:
			activity.updatePercentView.setText("解密失败");
			break;

		case 8:
			activity.updatePercentView.setText("播放器内部错误");
			break;

		case 9:
			// Nothing is updated until totalDuration is positive, so progress never divides by
			// zero.
			if(activity.totalDuration > 0)
			{
				int progress;
				if(activity.isCjRequest){
					// duration counts from the start of playback, and segmentStart is its value at
					// the last program switch, so the difference is the time spent in the current
					// program.
					activity.segmentElapsed=activity.duration-activity.segmentStart;
					// Example: segmentElapsed 600000, timeOffset 0 and totalDuration 1800000 give
					// 600000/1800000*100 = 33.
					progress=(int)(((double)(activity.segmentElapsed+activity.timeOffset)/(activity.totalDuration)*100.0D));
						// time is an absolute position: the elapsed time plus the offset, added to
						// the parsed window start.
						long time=activity.segmentElapsed+activity.timeOffset+activity.parseTime(activity.startTime);
						// Once the position passes the end of the window (its start plus its length,
						// which may run past midnight), the program whose start and end range
						// contains it becomes current.
						if(time>=activity.parseTime(activity.startTime)+activity.totalDuration){//获取列表
							activity.extras=MVApplication.getInstance().getExtraMap();
							activity.items=(List)activity.extras.get("liveProgramList");
							if(activity.items!=null){
								for(int i=0;i< activity.items.size();i++){
									// The match is inclusive at both ends, and the loop does not
									// stop, so if several programs match, the last one's values
									// remain.
									if(time>=activity.parseTime(((UpdateInfo)activity.items.get(i)).getMd5())&&time<=activity.parseTime(((UpdateInfo)activity.items.get(i)).getDescription())){
										activity.startTime=((UpdateInfo)activity.items.get(i)).getMd5();
										activity.endTime=((UpdateInfo)activity.items.get(i)).getDescription();
										// Setting segmentStart to the current duration makes
										// segmentElapsed start again from zero for the new
										// program.
										activity.segmentStart=activity.duration;
										activity.totalDuration=activity.getDurationMillis();
										activity.updateProgramTime();
									}
								}
								
								// Characters 11 to 15 of the start and end strings are shown as
								// the time labels.
								activity.currentTimeView.setText(activity.startTime.subSequence(11, 16));
								activity.landCurrentTimeView.setText(activity.startTime.subSequence(11, 16));
								activity.totalTimeView.setText(activity.endTime.subSequence(11, 16));	
								activity.landTotalTimeView.setText(activity.endTime.subSequence(11, 16));
								
							}else{
								// With no program list, the activity reports codeRetry and closes
								// itself.
								Intent intent = new Intent();
								intent.setAction("com.cmv.sdk.AppactReceive");
								intent.putExtra("Cmv_ErrorCode", AppConfig.codeRetry);
								activity.sendBroadcast(intent);
								activity.finish();
							}
						}
						
				}else{
					// For non-live playback the percentage is duration over totalDuration; for
					// example, 45000 of 90000 gives 50.
					progress = (int)((double)(activity.duration)/(activity.totalDuration) * 100.0);
					activity.currentTimeView.setText(activity.formatTime(activity.duration));
					activity.landCurrentTimeView.setText(activity.formatTime(activity.duration));
					
					activity.totalTimeView.setText(activity.formatTime(activity.totalDuration));
					activity.landTotalTimeView.setText(activity.formatTime(activity.totalDuration));
				}
				
				activity.playSeekBar.setProgress(progress);
				activity.landSeekBar.setProgress(progress);
				
			}
			break;

		// End of stream stops the native player and sets both paused and playEnded, so the next
		// play/pause click restarts through startPlay.
		case 10:
			activity.nativestop();
			activity.paused = true;
			activity.playEnded = true;
			activity.playSeekBar.setProgress(100);
			activity.landSeekBar.setProgress(100);
			activity.updatePercentView.setText(R.string.playEnd);
			activity.playPauseButton.setEnabled(true);
			activity.playPauseButton.setBackgroundResource(R.drawable.mediaplayer_play_n);
			activity.landPlayPauseButton.setEnabled(true);
			activity.landPlayPauseButton.setBackgroundResource(R.drawable.mediaplayer_play_n);
			break;
		// Shows the program window's start and end text, the same way as after a program switch in
		// code 9.
		case 11:
			activity.currentTimeView.setText(activity.startTime.subSequence(11, 16));
			activity.landCurrentTimeView.setText(activity.startTime.subSequence(11, 16));
			activity.totalTimeView.setText(activity.endTime.subSequence(11, 16));	
			activity.landTotalTimeView.setText(activity.endTime.subSequence(11, 16));
			break;
		case 12:
			activity.totalTimeView.setText(activity.formatTime(activity.totalDuration));
			activity.landTotalTimeView.setText(activity.formatTime(activity.totalDuration));
			break;
		}
	}
}
