/*
 * Sends HTTP GET and POST requests through Apache HttpClient and returns the response body or
 * response. Every request gets a fresh client from createClient, which AppConfig.networkType
 * configures with or without the proxy. fetchBytes sends mode 0 as a GET and hands any other mode
 * to postBytes. Both paths check a 200 response with isValidResponse, store the session header in
 * AppConfig.sessionId, read the body, shut down the client and throw HttpResponseException when no
 * bytes were read. postWithRange instead returns the live response for ranged reads.
 */
package com.calnolor.cj.download;

import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.error.MVException;
import com.calnolor.cj.logging.Logger;
import com.calnolor.app.main.MainActivity;
import com.calnolor.app.util.UIUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 客户端工具类
 * 提供 GET 和 POST 请求能力，自动处理 CMWAP/WLAN 网络切换和会话管理
 */
public final class HttpClientHelper {

    private static final Logger logger = Logger.getInstance();
    /**
     * Created lazily by getInstance; every method is static, so the instance holds no state.
     */
    private static HttpClientHelper instance;

    private HttpClientHelper() {
        // 禁止外部实例化
    }

    public static HttpClientHelper getInstance() {
        if (instance == null) {
            instance = new HttpClientHelper();
        }
        return instance;
    }

    /**
     * 字节区间请求（断点续传场景）
     *
     * @param offset     起始偏移字节数
     * @param requestUrl 服务器请求地址
     * @return HTTP 响应对象，状态码不是 200/304/206 时返回 null
     */
    public static HttpResponse postWithRange(long offset, String requestUrl) throws IOException, MVException {

        HttpResponse httpResponse = null;
        HttpPost httpPost = new HttpPost(requestUrl);
        httpPost.addHeader("User-Agent",
                AppConfig.userAgent);
        httpPost.addHeader("X_UP_CLIENT_CHANNEL_ID",
                AppConfig.channelId);
        // The WLAN bearer and session headers are added only for networkType 1.
        if (AppConfig.networkType == 1) {
            httpPost.addHeader("x-up-bear-type", "WLAN");
            httpPost.addHeader("sessionId", AppConfig.sessionId);
        }
        
        // HTTP ranges are inclusive, so offset 0 asks for "bytes=0-1048576", up to 1048577 bytes;
        // offset 2097152 asks for "bytes=2097152-3145728".
        httpPost.addHeader("Range", "bytes=" + offset + "-" + (1048576L + offset));
        // Unlike fetchBytes and postBytes, this client is not shut down here, so the caller can
        // still read the entity of the returned response.
        DefaultHttpClient client = createClient();
        HttpResponse response = client.execute(httpPost);
        int code = response.getStatusLine().getStatusCode();
        logger.debug("url : " + requestUrl);
        logger.debug("http response code : " + code);
        // Any other status, for example 416, returns null instead of throwing.
        if (code == HttpStatus.SC_OK
                || code == HttpStatus.SC_NOT_MODIFIED
                || code == HttpStatus.SC_PARTIAL_CONTENT) {
            httpResponse = response;
        }
        return httpResponse;
    }

    /**
     * Rejects a null response, a Content-Length of exactly 0 and a content type containing "wml";
     * an unknown length (-1) or a missing content type passes.
     */
    private static boolean isValidResponse(HttpResponse resp) {
        if (resp == null) {
            return false;
        }
        return resp.getEntity().getContentLength() != 0L
                && (resp.getEntity().getContentType() == null || !resp.getEntity().getContentType()
                .getValue().contains("wml"));
    }

    /**
     * Mode 0 sends a GET; any other value, including the 1 that HttpTask always uses, goes to
     * postBytes.
     */
    public static byte[] fetchBytes(int requestMode, String requestUrl) throws IOException {
        byte[] responseData = null;
        if (requestMode == 0) {
            logger.debug(">>>>>>>cj doGet 111111");
            logger.debug("do get 加密后>>>>>>>url = " + requestUrl);
            DefaultHttpClient client = null;
            final HttpGet httpGet = new HttpGet(requestUrl);
            httpGet.addHeader("User-Agent",
                    AppConfig.userAgent);
            httpGet.addHeader("X_UP_CLIENT_CHANNEL_ID",
                    AppConfig.channelId);

            
            if (AppConfig.networkType == 1) {
                httpGet.addHeader("x-up-bear-type", "WLAN");
                httpGet.addHeader("sessionId", AppConfig.sessionId);
            }

            client = createClient();

            HttpResponse response = client.execute(httpGet);
            int code = response.getStatusLine()
                    .getStatusCode();
            logger.debug("url : " + requestUrl);
            logger.debug("http response code : " + code);

            // Only 200 yields data; 304 and every other status leave responseData null, so the
            // check below throws with that status, for example HttpResponseException(404).
            switch (code) {
                case HttpStatus.SC_OK: {
                    if (!isValidResponse(response)) {
                        throw new HttpResponseException(
                                HttpStatus.SC_UNPROCESSABLE_ENTITY,
                                "the content of http response is error , unprocessable entity : wml or empty");
                    }
                    // Replaced on every 200 response, becoming "" when the network is not type 1
                    // or the header is absent.
                    AppConfig.sessionId = extractSessionId(response);
                    responseData = EntityUtils
                            .toByteArray(response.getEntity());
                    break;
                }
                case HttpStatus.SC_NOT_MODIFIED:
                    // not modify
                    break;
                default:
                    break;
            }

            // Shutting down after the body has been copied into the byte array releases this
            // client's connections.
            if (client != null) {
                client.getConnectionManager()
                        .shutdown();
            }

            // A 200 response with an empty body also ends here and throws with code 200.
            if (responseData == null
                    || responseData.length == 0) {
                throw new HttpResponseException(code,
                        "the content of http response is error , unprocessable entity : wml or empty");
            }

        } else {
            responseData = postBytes(requestUrl);
        }
        return responseData;
    }

    /**
     * Builds the POST body from networkType and the init flags, sends it and returns the body
     * bytes of a 200 response, throwing HttpResponseException otherwise.
     */
    private static byte[] postBytes(String requestUrl) throws IOException {
        byte[] responseBody = null;
        DefaultHttpClient client = null;
        HttpPost httpPost = new HttpPost(requestUrl);

        String imsi = null;
        // If hashing throws, imsi stays null and the text "null" is concatenated into the init
        // body.
        try {
            imsi = UIUtils.encryptMD5(AppConfig.imsiSource);
        } catch (MVException e) {
            e.printStackTrace();
        }

        // 通用POST请求设置
        httpPost.addHeader("User-Agent",
                AppConfig.userAgent);
        httpPost.addHeader("X_UP_CLIENT_CHANNEL_ID",
                AppConfig.channelId);
        
        // On types 1 and 2 the init body is attached only before initialization; afterwards the
        // POST goes out with headers and no entity.
        if (AppConfig.networkType == 1
                || AppConfig.networkType == 2) {
            logger.debug(">>>>>>cj wlan do post");
            if (!AppConfig.hasInit && !MainActivity.initialized) {
                logger.warn(">>>>>cj not hasInit");
                // This XML is form-encoded by hand (%3F for ?, %2F for /, + for a space) to match
                // the form-urlencoded Content-Type, while the cmwap bodies below are sent
                // unescaped.
                String cmd = "q=<%3Fxml+version=\"1.0\"+encoding=\"UTF-8\"%3F><Root><header><%2Fheader><body><request><imsi>"
                        + imsi
                        + "<%2Fimsi><random>"
                        + AppConfig.randomSeed
                        + "<%2Frandom><%2Frequest><%2Fbody><%2FRoot>";
                httpPost.setEntity(new ByteArrayEntity((cmd + "&"
                        + AppConfig.extraQuery).getBytes()));
            }

            httpPost.addHeader("x-up-bear-type", "WLAN");
            httpPost.addHeader("Content-Type",
                    "application/x-www-form-urlencoded");
            // Turns off expect-continue for this request, overriding the client-wide true that
            // createClient sets.
            httpPost.getParams().setBooleanParameter(
                    "http.protocol.expect-continue", false);

            
        } else if (AppConfig.networkType == 0) {// cmwap
            logger.debug(">>>>>>cj cmwap do post");
            // On cmwap, true sends the combined Login and CheckVersion request, and false sends
            // ClientInit with the current version string.
            if (AppConfig.hasInit) {
                // 登录并检查版本
                logger.warn(">>>>>cj not hasInit");
                String cmd = "q=<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root><header></header><body><request type=\"Login\" serial=\"1\"><uuid>"
                        + UIUtils.getLoginUserId()
                        + "</uuid><channel>"
                        + AppConfig.channelId
                        + "</channel><clientInfo>3.1.0</clientInfo></request><request type=\"CheckVersion\" serial=\"1\"><component id=\"MobileVideo\"/><component id=\"mediaplayer\" version=\"1.0.0\"/><component id=\"Skin\" version=\"1.0.0.1\" name=\"blueidea\"/><component id=\"index\" version=\"1.0.1\"/></request></body></Root>";
                httpPost.setEntity(new ByteArrayEntity((cmd + "&"
                        + AppConfig.extraQuery).getBytes()));

            } else {
                // clientInit
                logger.warn(">>>>>cj hasInit 222");
                String cmd = "q=<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root><header/><body><request type=\"ClientInit\" serial=\"1\"><clientversion>"
                        + UIUtils.getVersionString()
                        + "</clientversion></request></body></Root>";
                httpPost.setEntity(new ByteArrayEntity((cmd + "&"
                        + AppConfig.extraQuery).getBytes()));
            }
            httpPost.addHeader("X_UP_CLIENT_ID", "CLIENT_ID_PLACEHOLDER");
            httpPost.addHeader("Content-Type",
                    "application/x-www-form-urlencoded");

            
        }

        logger.debug(">>>>>>cj cmwap do post getClient 111");
        client = createClient();
        logger.debug(">>>>>>cj cmwap do post getClient 222");

        
        HttpResponse response = client.execute(httpPost);
        logger.debug(">>>>>>cj cmwap do post getClient 333");
        int code = response.getStatusLine()
                .getStatusCode();
        // Everything from "&imsi=" to the end is masked, so "...?a=1&imsi=123&b=2" logs as
        // "...?a=1&imsi=***".
        logger.debug("url : " + requestUrl.replaceAll("&imsi=.*", "&imsi=***"));
        logger.debug("http response code : " + code);

        // Same status handling as the GET path: only 200 reads a body, and 304 or any other code
        // falls to the throw below.
        switch (code) {
            case HttpStatus.SC_OK: {
                if (!isValidResponse(response)) {
                    throw new HttpResponseException(
                            HttpStatus.SC_UNPROCESSABLE_ENTITY,
                            "the content of http response is error , unprocessable entity : wml or empty");
                }
                AppConfig.sessionId = extractSessionId(response);
                responseBody = EntityUtils.toByteArray(response.getEntity());

                break;
            }
            case HttpStatus.SC_NOT_MODIFIED:
                // not modify
                break;
            default:
                break;
        }

        if (client != null) {
            client.getConnectionManager()
                    .shutdown();
        }
        if (responseBody == null
                || responseBody.length == 0) {
            throw new HttpResponseException(code,
                    "the content of http response is error , unprocessable entity : wml or empty");
        } else {
            logger.debug("responseData======== : " + responseBody);
            return responseBody;
        }
    }

    /**
     * Returns the first "sessionId" header value only on networkType 1, and "" in every other
     * case.
     */
    private static String extractSessionId(HttpResponse response) {
        String sessionId = "";
        if (AppConfig.networkType == 1) {
            Header[] headers = response.getHeaders("sessionId");
            if (headers != null && headers.length > 0) {
                sessionId = headers[0].getValue();
                logger.debug("....---....----...---->>>>SESSIONID received");

            }
        }
        return sessionId;
    }

    /**
     * Each call builds a new connection manager that registers only plain http on port 80, with
     * HTTP/1.1, UTF-8, 15-second connect and read timeouts and a 512-byte socket buffer. The retry
     * handler retries a failed request up to 3 times, but not one whose body was already sent.
     * Callers own the returned client and its connection manager.
     */
    private static DefaultHttpClient createClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        PlainSocketFactory plainSocketFactory = PlainSocketFactory
                .getSocketFactory();
        schemeRegistry.register(new Scheme("http", plainSocketFactory, 80));
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpConnectionParams.setConnectionTimeout(params,
                15 * 1000);
        HttpConnectionParams.setSoTimeout(params,
                15 * 1000);

        HttpConnectionParams.setSocketBufferSize(params, 512);
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
                params, schemeRegistry);
        DefaultHttpClient client = new DefaultHttpClient(cm, params);
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false));
        
        if (AppConfig.networkType == 0) {
            // cmwap
            HttpHost proxy = new HttpHost(AppConfig.proxyHost,
                    AppConfig.proxyPort);
            client.getParams()
                    .setParameter(
                            "http.route.default-proxy",
                            proxy);
            // Binding to a device needs both a non-empty bindDeviceName and bindMode 10.
            if (!"".equals(AppConfig.bindDeviceName)
                    && AppConfig.bindMode == 10) {
                client.getParams().setParameter(
                        "http.connection.bindtodevice",
                        AppConfig.bindDeviceName);
            }
        }
        return client;
    }

}
