/*
 * Sends a fresh token query for NewOrderActivity, first waiting AppConfig.connectTimeoutMs unless
 * skipDelay is set. It resets the activity's token state, replaces tokenQueryTask with a new
 * HttpTask bound to tokenHandler, and runs it through taskController, so TokenHandler handles the
 * reply.
 */
package com.calnolor.cj.activity;

import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.config.ServerUrls;
import com.calnolor.cj.download.HttpTask;
import com.calnolor.cj.logging.Logger;

final class TokenRequestRunnable
  implements Runnable
{
  private final NewOrderActivity activity;

  TokenRequestRunnable(NewOrderActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    try
    {
      // The loop body returns on its first pass, so it runs exactly once.
      while (true)
      {
        if (!activity.skipDelay)
          Thread.sleep(AppConfig.connectTimeoutMs);
        this.activity.resetTokenState();
        this.activity.tokenQueryTask = new HttpTask(17, ServerUrls.queryTokenUrl);
        this.activity.tokenQueryTask.isEnabled = false;
        this.activity.tokenQueryTask.setHandler(this.activity.tokenHandler);
        this.activity.taskController.execute(this.activity.tokenQueryTask);
        this.activity.log.debug(">>>>>>>>>>>>cj send get Token--------------");
        return;
      }
    }
    catch (InterruptedException e)
    {
    	// An interrupt during the wait is logged, and no query is sent.
    	Logger.logError(e);
    }
  }
}
