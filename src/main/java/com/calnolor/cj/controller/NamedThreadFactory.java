/*
 * Names each pool thread "<n>_thread", with n counting up from 1 for this factory, and logs every
 * thread it creates.
 */
package com.calnolor.cj.controller;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池线程创建的工厂
 * 
 */
final class NamedThreadFactory implements ThreadFactory {

	private AtomicInteger threadCounter = new AtomicInteger(1);

	@Override
	public final Thread newThread(Runnable r) {
		int count = threadCounter.getAndIncrement();
		TaskController.log
				.info(":::::::::::::::create a new thread to send http : "
						+ count);
		return new Thread(r, "" + count + "_thread");
	}

}
