package com.calnolor.cj.download;

/**
 * HTTP 任务抽象回调基类
 * 定义任务完成的通知回调接口
 */
public abstract class HttpTaskBase {

    /**
     * 通知状态变更
     *
     * @param status 状态码
     */
    public abstract void notifyStatus(int status);

    /**
     * 通知操作结果
     *
     * @param result 结果对象
     */
    protected abstract void notifyResult(Object result);

    /**
     * 通知错误信息
     *
     * @param errorType 错误类型
     * @param e         异常对象
     */
    protected abstract void notifyError(String errorType, Exception e);
}
