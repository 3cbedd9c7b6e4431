/*
 * Carries out one server request as a Runnable and reports the outcome to a Handler. run checks
 * that the data connection is open, fetches bytes through HttpClientHelper in POST mode,
 * Base64-decodes and decrypts them when encryption is on, parses them into resultMap by taskId and
 * posts the map. Every failure goes to notifyError. While the connection is open, it hands the
 * task back to TaskController for up to two retries. When the connection is closed, it queues the
 * task to run again later. Otherwise it reports status 5 or schedules a DC check.
 */
package com.calnolor.cj.download;

import android.os.Handler;
import android.util.Base64;

import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.error.MVException;
import com.calnolor.cj.logging.Logger;
import com.calnolor.cj.apn.SystemNetworkController;
import com.calnolor.cj.controller.TaskController;
import com.calnolor.app.util.EncyOrDecyUtil;
import com.calnolor.app.util.ResponseParser;
import com.calnolor.app.util.UIUtils;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

/**
 * HTTP 下载任务
 * 封装请求参数、执行逻辑和结果通知的完整单元
 */
public final class HttpTask extends HttpTaskBase implements Runnable {

    private static final Logger logger = Logger.getInstance();

    // HTTP POST 请求方式常量
    private static final int HTTP_METHOD_POST = 1;
    // 最大重试次数
    private static final int MAX_RETRY_COUNT = 2;
    private int priority;
    // 请求方式
    private int requestMode;
    // 服务器请求地址
    public String requestUrl;
    // 失败重试次数计数器
    public int retryCount;
    // 通知状态变更 Handler
    private Handler uiHandler;
    // 阶段标识
    private int stage;
    public boolean isActive;
    private String lastErrorMessage;
    public boolean isEnabled;
    // 返回的数据 Map
    private HashMap resultMap;
    // 阻塞用同步锁
    private Object waitLock;
    // 任务类型标识
    private int taskId;

    /**
     * requestMode is forced to POST whatever the caller wants, and taskId later selects how
     * ResponseParser reads the reply; a null httpUri throws a NullPointerException at the log
     * line.
     */
    public HttpTask(int taskId, String httpUri) {
        priority = 0;
        requestMode = 0;
        
        requestUrl = "";
        
        retryCount = 0;
        
        uiHandler = null;
        stage = 0;
        isActive = true;
        lastErrorMessage = null;
        
        isEnabled = true;
        resultMap = null;
        waitLock = new Object();
        
        this.requestMode = HTTP_METHOD_POST;
        this.requestUrl = httpUri;
        this.taskId = taskId;
        priority = 3;

        resultMap = new HashMap();

        logger.warn(">>>>> httpUri >>>>" + httpUri.replaceAll("&imsi=.*", "&imsi=***"));
    }

    /**
     * 重置阶段偏移，用于重试场景
     */
    public final void resetStage() {
        // run reports results only while stage is 0, so resetting it lets a rerun deliver its map.
        stage = 0;
    }

    /**
     * 通知 UI 层任务完成
     *
     * @param status 状态码
     */
    @Override
    public final void notifyStatus(int status) {
        logger.debug("Task END...----....---....---->>>>notifyUI Status" + status);
        // A status already waiting in the Handler queue is not posted a second time.
        if (uiHandler != null
                && !uiHandler.hasMessages(status)) {
            uiHandler.sendEmptyMessage(status);
        }
    }

    /**
     * 设置 UI 通知的 Handler
     *
     * @param handler 用于接收任务结果的 Handler
     */
    public final void setHandler(Handler handler) {
        uiHandler = handler;
    }

    /**
     * 通知操作结果，传递解析后的结果 Map
     *
     * @param content 解析后的结果 Map
     */
    @Override
    protected final void notifyResult(Object content) {
        logger.debug("Task END...----....---....---->>>>notifyUI Object");
        // Posts message what 1 carrying the map, unless the same map is already queued under that
        // code.
        if (uiHandler != null
                && !uiHandler.hasMessages(1, content)) {
            uiHandler.sendMessage(uiHandler.obtainMessage(1, content));
        }
    }

    /**
     * 通知错误信息
     *
     * @param errorType 错误类型（如 IOException）
     * @param e         异常对象
     */
    @Override
    protected final void notifyError(String errorType, Exception e) {
        logger.warn("...---...--->>>>EXCEPTION catch : " + errorType + "...--->"
                + e.getLocalizedMessage());

        logger.warn("...---...--->>>>EXCEPTION url : " + requestUrl.replaceAll("&imsi=.*", "&imsi=***"));
        // After an IOException, waits up to one second on waitLock before rechecking the
        // connection.
        if (errorType.equals("IOException")) {
            synchronized (waitLock) {
                try {
                    waitLock.wait(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

            }

        }
        boolean dataConnIsOpen = SystemNetworkController.getInstance()
                .isAllowed(AppConfig.proxyHost);
        logger.debug("...data connection...open --->" + dataConnIsOpen);

        if (dataConnIsOpen) {
            // The counter allows two retries: a failure at 0 or 1 resubmits, and a failure at 2
            // falls through, so at most three attempts are made while the connection stays open.
            if (retryCount < MAX_RETRY_COUNT) {
                retryCount++;
                logger.debug("[*retry task , submit to controller");
                TaskController.getInstance()
                        .retryTask(this);
            } else {
                // On the last failure, only an HttpResponseException, which also covers non-200
                // codes and empty or wml bodies, schedules the DC check; any other error reports
                // status 5.
                if ("HttpResponseException".equals(errorType)
                        && (e instanceof HttpResponseException)) {
                    TaskController.getInstance()
                            .scheduleDcCheck();
                } else {
                    notifyStatus(5);
                }
            }
        } else {
            // 数据连接关闭，加入重试任务列表，等待网络恢复
            retryCount = 0;
            // The counter is reset first, so once the network returns the task gets its full
            // retries again.
            TaskController.getInstance()
                    .addRetryTask(this);
        }
    }

    /**
     * 执行请求
     * 请求 -> 响应过滤校验-> 解析响应内容
     * 输入参数：
     * <code>requestUrl</code> 服务器请求地址
     * <code>requestMode</code> 请求方式
     * 输出参数：
     * resultMap 解析后内容
     */
    @Override
    public final void run() {
        try {
            if (false) {
                throw new MVException("");
            } else {
                boolean dataConnIsOpen = SystemNetworkController.getInstance()
                        .isAllowed(AppConfig.proxyHost);

                // A closed connection is thrown as an IOException, so it reaches notifyError's
                // offline branch without sending a request.
                if (!dataConnIsOpen) {
                    throw new IOException();
                }
                
                byte[] responseData;
                HttpClientHelper.getInstance();
                responseData = HttpClientHelper.fetchBytes(requestMode,
                        UIUtils.buildUrl(requestUrl));

                
                // 解密响应数据
                if (AppConfig.encryptionEnabled) {
                    try {
                        // The body is read as Base64 text in the platform charset; any decode or
                        // decrypt failure becomes an MVException and goes through the same retry
                        // logic.
                        byte[] data = Base64.decode(new String(responseData), Base64.DEFAULT);
                        responseData = EncyOrDecyUtil.decrypt(EncyOrDecyUtil.loadKey(), data);

                    } catch (Exception e) {
                        logger.debug(e.toString());
                        e.printStackTrace();
                        throw new MVException(e.toString());
                    }
                }
                

                // The same resultMap instance, created in the constructor, is filled on every run
                // and passed on to the Handler.
                ResponseParser.parse(responseData,
                        taskId, resultMap);

                // Stages other than 0 parse the response but post nothing.
                switch (stage) {
                    case 0: {
                        notifyResult(resultMap);
                        break;
                    }

                }
            }
        } catch (HttpResponseException e) {
            notifyError("HttpResponseException", e);
        } catch (ClientProtocolException e) {
            notifyError("ClientProtocolException", e);
        } catch (IOException e) {
            notifyError("IOException", e);
        } catch (NullPointerException e) {
            // A NullPointerException during the request or parse is also retried like a network
            // error.
            notifyError("NullPointerException", e);
        } catch (MVException e) {
            notifyError("MVException", e);
        }

    }


    /**
     * 调试输出信息
     */
    @Override
    public final String toString() {
        return "http task : _httpUri = " + requestUrl + ", CheckCache = ";
    }

}
