/*
 * Runs the connection check for HTTP tasks that TaskController has parked after errors. A DC_OPEN
 * or DC_CHECK message asks the network checker whether the proxy host is allowed. If so, every
 * pending task is resumed. If not, the connection state is read and the handler either keeps
 * polling itself with QUEUED_DC_CHECK messages or fails all pending tasks with a status. The
 * progress lives in TaskController's static retryCount, dcState and dcChecking fields. The
 * no-argument Handler constructor binds to the Looper of the thread that creates the controller.
 */
package com.calnolor.cj.controller;

import android.os.Handler;
import android.os.Message;

import com.calnolor.cj.apn.ConnectionState;
import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.download.HttpTaskBase;

import java.util.Iterator;

/**
 * 控制器处理
 * 
 */
final class ControllerHandler extends Handler {

	/**
	 * Message codes. On failure, msg.what is passed to each task's notifyStatus, so 5, 7 and 8 are
	 * the statuses that tasks receive.
	 */
	public final static int MSG_CONTROLLER_DC_OPEN = 0;
	public final static int MSG_CONTROLLER_HTTP_RESUME_ALL_AFTER_DC_OPEN = 4;
	public final static int MSG_CONTROLLER_HTTP_ERROR_QUEUED_DC_OPEN_FAIL = 5;
	public final static int MSG_CONTROLLER_HTTP_ERROR_QUEUED_DC_CHECK = 6;
	public final static int MSG_CONTROLLER_HTTP_FAIL_NO_SIM_CARD = 7;
	public final static int MSG_CONTROLLER_HTTP_FAIL_AIR_MODE = 8;
	public final static int MSG_CONTROLLER_DC_CHECK = 16;

	private final TaskController controller;

	ControllerHandler(TaskController taskController) {
		super();

		controller = taskController;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The handler does nothing until the controller's handler field is set.
		if (controller.handler != null) {
			TaskController.log.warn("-----msg.what------" + msg.what);
			TaskController.log.warn("-----retryTimes------"
					+ TaskController.retryCount);

			switch (msg.what) {

			// A check scheduled after repeated HTTP errors runs as a fresh connection check.
			case MSG_CONTROLLER_DC_CHECK:
			case MSG_CONTROLLER_DC_OPEN: {
				TaskController.log
						.warn("******MSG_CONTROLLER_DC_OPEN msg.obj-----" + msg.obj);

				if (TaskController.networkChecker
						.isAllowed(AppConfig.proxyHost) == true) {
					controller.handler
							.sendEmptyMessage(MSG_CONTROLLER_HTTP_RESUME_ALL_AFTER_DC_OPEN);
				} else if (TaskController.dcChecking == false) {
					TaskController.dcState = TaskController.networkChecker
							.getConnection();

					TaskController.dcChecking = true;

					if (TaskController.dcState == ConnectionState.UNKNOWN) {
						// Up to 10 checks for network type 1, and 100 otherwise.
						int checkCount = (AppConfig.networkType == 1) ? 10
								: 100;

						// An unknown state is polled again after 4 seconds.
						if (TaskController.retryCount < checkCount) {
							controller.handler
									.sendEmptyMessageDelayed(
											MSG_CONTROLLER_HTTP_ERROR_QUEUED_DC_CHECK,
											4000L);
							TaskController.retryCount++;
						} else {
							controller.handler
									.sendEmptyMessage(MSG_CONTROLLER_HTTP_ERROR_QUEUED_DC_OPEN_FAIL);
						}
					} else if (TaskController.dcState == ConnectionState.ALREADY_ACTIVE) {
						controller.handler
								.sendEmptyMessage(MSG_CONTROLLER_HTTP_RESUME_ALL_AFTER_DC_OPEN);
					} else if (TaskController.dcState == ConnectionState.NO_SIM_CARD) {
						controller.handler
								.sendEmptyMessage(MSG_CONTROLLER_HTTP_FAIL_NO_SIM_CARD);
					} else if (TaskController.dcState == ConnectionState.AIR_MODE) {
						controller.handler
								.sendEmptyMessage(MSG_CONTROLLER_HTTP_FAIL_AIR_MODE);
					} else {
						controller.handler
								.sendEmptyMessage(MSG_CONTROLLER_HTTP_ERROR_QUEUED_DC_OPEN_FAIL);
					}

				}
			}
				break;
			case MSG_CONTROLLER_HTTP_ERROR_QUEUED_DC_CHECK: {
				if (TaskController.networkChecker.isAllowed(AppConfig.proxyHost)) {
					controller.handler
							.sendEmptyMessage(MSG_CONTROLLER_HTTP_RESUME_ALL_AFTER_DC_OPEN);
				} else {
					// Each message increments retryCount. When the count ends in 9, the connection
					// state is read again through DC_OPEN instead of polling after 300 ms. For
					// example, with network type 1: DC_OPEN at count 0 schedules a check and sets
					// the count to 1. Checks at counts 1 to 8 poll every 300 ms. The check at
					// count 9 posts DC_OPEN and sets the count to 10. If the state is still
					// unknown, 10 < 10 fails, and the pending tasks fail with status 5.
					int checkCount = (AppConfig.networkType == 1) ? 10 : 100;

					if (TaskController.retryCount < checkCount) {
						if (TaskController.retryCount % 10 == 9) {
							TaskController.dcChecking = false;
							controller.handler
									.sendEmptyMessage(MSG_CONTROLLER_DC_OPEN);
						} else {
							controller.handler
									.sendEmptyMessageDelayed(
											MSG_CONTROLLER_HTTP_ERROR_QUEUED_DC_CHECK,
											300);
						}
					} else {
						controller.handler
								.sendEmptyMessage(MSG_CONTROLLER_HTTP_ERROR_QUEUED_DC_OPEN_FAIL);
					}
				}
				TaskController.retryCount++;
			}
				break;
			// No SIM card (7) and airplane mode (8) fail the same way, with their own status.
			case MSG_CONTROLLER_HTTP_FAIL_NO_SIM_CARD:
			case MSG_CONTROLLER_HTTP_FAIL_AIR_MODE:
			case MSG_CONTROLLER_HTTP_ERROR_QUEUED_DC_OPEN_FAIL: {
				// State is reset so the next retry task starts a fresh check. Each pending task,
				// which must be an HttpTaskBase, receives the failure status and is dropped.
				TaskController.dcChecking = false;
				TaskController.retryCount = 0;

				// Held like addRetryTask holds it, so a task added meanwhile is neither lost nor
				// met mid-loop.
				synchronized (controller.pendingTasks) {
					if (controller.pendingTasks.size() > 0) {
						Iterator tasks = controller.pendingTasks.iterator();
						HttpTaskBase task = null;

						while (tasks.hasNext()) {
							task = (HttpTaskBase) tasks.next();
							task
									.notifyStatus(msg.what);
						}
						// Tasks are notified before the list is cleared, so each failed task is
						// notified exactly once.
						controller.pendingTasks.clear();
					}
				}
			}
				break;
			case MSG_CONTROLLER_HTTP_RESUME_ALL_AFTER_DC_OPEN: {
				// A successful check resets the state, so the next failure starts counting from
				// zero.
				TaskController.dcChecking = false;
				TaskController.retryCount = 0;

				controller.resumePendingTasks();
			}
				break;
			}
		}
	}

}
