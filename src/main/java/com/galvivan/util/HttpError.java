package com.galvivan.util;

/**
 * Why an HTTP request failed; the same cases as RequestFailureCode.
 */
public enum HttpError {
    //网络连接失败
    NETWORK_CONNECT_FAILURE,
    //服务访问失败
    SERVICE_CONNECT_FAILURE,
    //请求参数不正确
    REQUEST_PARAMES_ERROR,
    //连接超时
    RESPONSE_TIMEOUT,
    //其他错误
    OTHER_ERROR
}
