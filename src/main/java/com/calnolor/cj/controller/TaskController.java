/*
 * Process-wide singleton that runs HTTP tasks on a shared thread pool and holds failed tasks until
 * ControllerHandler's connection check resumes or fails them. startTask resets a task's stage and
 * executes it. addRetryTask adds a task to pendingTasks and posts DC_OPEN. resumePendingTasks
 * submits every pending task and clears the list. retryCount, dcState and dcChecking are static
 * and shared with the handler.
 */
package com.calnolor.cj.controller;

import android.os.Handler;

import com.calnolor.cj.apn.ConnectionState;
import com.calnolor.cj.apn.SystemNetworkController;
import com.calnolor.cj.download.DownloadTask;
import com.calnolor.cj.download.HttpTask;
import com.calnolor.cj.logging.Logger;
import com.calnolor.cj.provider.ConnectionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务控制器
 * 
 */
public final class TaskController {

	protected static Logger log = Logger.getInstance();

	private static TaskController instance = null;
	/**
	 * Tasks waiting for the connection check. Both this class and the handler lock on the list
	 * itself when touching it.
	 */
	List pendingTasks = new ArrayList();
	Handler handler = null;
	static ConnectionProvider networkChecker = null;

	static int retryCount = 0;
	static ConnectionState dcState = ConnectionState.UNKNOWN;
	static boolean dcChecking = false;
	private static boolean initialized = false;

	/**
	 * When all 15 threads are busy and the queue is full, the thread that submitted the task runs
	 * it itself.
	 */
	private static RejectedExecutionHandler rejectionHandler = new ThreadPoolExecutor.CallerRunsPolicy();

	private static final BlockingQueue workQueue;
	private static final ThreadFactory threadFactory;
	private static final ThreadPoolExecutor executor;
	static {
		networkChecker = SystemNetworkController.getInstance();

		// Only 5 threads run until the 15-slot queue fills. Extra threads, up to 15, are created
		// after that, and each stops after 5 idle seconds.
		workQueue = new LinkedBlockingQueue(15);
		threadFactory = new NamedThreadFactory();
		executor = new ThreadPoolExecutor(5, // core pool size
				15, // maximum pool size
				5, TimeUnit.SECONDS, workQueue, threadFactory, rejectionHandler);
	}

	private TaskController() {
		handler = new ControllerHandler(this);
	}

	/**
	 * The first call creates the handler, bound to the calling thread's Looper.
	 */
	public static TaskController getInstance() {
		if (instance == null) {
			instance = new TaskController();
		}

		return instance;
	}

	/**
	 * A null task is ignored.
	 */
	public static void execute(Runnable task) {
		if (task != null) {
			executor.execute(task);
		}
	}

	/*
	 * after received DC open , resume all tasks in PendingTasks.
	 */
	final synchronized void resumePendingTasks() {

		log.debug("*********controller resumeTask : _taskList size ="
				+ pendingTasks.size());

		// With the pool shut down, the pending tasks are kept and not submitted.
		if ((executor == null) || (executor.isShutdown() == true)) {
			return;
		}

		synchronized (pendingTasks) {
			if ((pendingTasks != null) && (pendingTasks.size() > 0)) {
				// Tasks are submitted in the order they were added.
				for (int i = 0; i < pendingTasks.size(); i++) {
					executor.execute((Runnable) pendingTasks.get(i));
					log.debug("*********execute resumeTask  ="
							+ pendingTasks.get(i).toString());
				}
				pendingTasks.clear();
			}
		}
	}

	/*
	 * add new tasks into ThreadPool
	 */
	public final synchronized void startTask(HttpTask httptask) {
		if (httptask != null) {
			httptask.resetStage();
			executor.execute(httptask);
		}
	}

	public final synchronized void addRetryTask(Runnable task) {
		log.debug("...EXCEPTION handle processErrorTask...---> Controller  ");

		synchronized (pendingTasks) {
			pendingTasks.add(task);
		}

		if (handler != null) {
			// This starts the connection check that later resumes or fails every pending task.
			handler.sendEmptyMessage(ControllerHandler.MSG_CONTROLLER_DC_OPEN);
		}
	}

	/**
	 * DC_CHECK is handled the same way as DC_OPEN.
	 */
	public final void scheduleDcCheck() {
		handler.sendEmptyMessage(ControllerHandler.MSG_CONTROLLER_DC_CHECK);
	}

	/*
	 * to schedule a retry task into threadPool
	 */
	public final synchronized void retryTask(Runnable retryTask) {
		log.debug("...dc open...---> processErrorTask_retry  ");
		// The task runs at once without a connection check. It is dropped silently if the pool is
		// shut down.
		if ((executor != null) && (executor.isShutdown() != true)) {
			executor.execute(retryTask);
		}
	}

}
