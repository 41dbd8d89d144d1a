/*
 * Collects settings for HttpClientManager.configure. Setters return this so calls can be chained,
 * and the constructor fills defaults for app name, environment and an empty host list.
 */
package com.sollenex.android.v2.base.http;

import android.content.Context;

import com.sollenex.android.client.ApiCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Http 网络层配置类
 */
public final class HttpWorkConfig {

    // 产品上下文 环境
    public Context context;
    // 产品名
    public String appName;
    // 网络环境
    public String environment;
    // Host 列表
    public List<String> hosts;
    // userAgent
    public String userAgent;
    // dns server
    public String dnsServer;
    // error handler
    public ApiCallback errorHandler;

    /**
     * userAgent, dnsServer and errorHandler start as null; dnsServer has no setter and is set
     * through its public field.
     */
    public HttpWorkConfig(Context context) {
        this.context = context;
        appName = "xueqiu";
        environment = "production";
        hosts = new ArrayList<>();
    }

    // 设置产品名
    public HttpWorkConfig setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    // 设置环境
    public HttpWorkConfig setEnvironment(String environment) {
        this.environment = environment;
        return this;
    }

    // 设置 host 列表
    public HttpWorkConfig setHosts(List<String> hosts) {
        // The list reference is stored as given, so later changes made by the caller show up here.
        this.hosts = hosts;
        return this;
    }

    // 设置 userAgent
    public HttpWorkConfig setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    // 设置 error handler
    public HttpWorkConfig setErrorHandler(ApiCallback errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }
}
