package com.quavovo.hsing.mvvm.data;

/**
 * The outcome of a view model's request: the parsed payload (data) and the error info the server
 * or the request gave. A request succeeded when no error code below zero and no error message
 * were set.
 */
public class Resource<T> {
    public static final int CODE_ERROR = -1;
    public static final int CODE_NETWORK_ERROR = -2;
    public static final int CODE_SERVER_ERROR = -3;
    public static final int CODE_PARSE_ERROR = -4;

    public T data;
    public ErrorInfo errorInfo = new ErrorInfo();
    /** A placeholder published while a request still runs (BaseViewModel.request never returns one). */
    public boolean loading;
    /** The request was cancelled with its view model's scope, so there is no answer to show. */
    public boolean isCancelled;

    /**
     * The server's response_status, or the local failure when code is below zero.
     */
    public static class ErrorInfo {
        public int code;
        public String message = "";
    }

    public boolean isSuccess() {
        return errorInfo == null || (errorInfo.code >= 0 && (errorInfo.message == null || errorInfo.message.isEmpty()));
    }

    public boolean isError() {
        return !isSuccess();
    }

    /**
     * A request that ended without a payload and without an error.
     */
    public static <T> Resource<T> empty() {
        return new Resource<>();
    }

    public static <T> Resource<T> cancelled() {
        Resource<T> resource = failed(CODE_ERROR);
        resource.isCancelled = true;
        return resource;
    }

    public static <T> Resource<T> error() {
        return failed(CODE_ERROR);
    }

    public static <T> Resource<T> networkError() {
        return failed(CODE_NETWORK_ERROR);
    }

    public static <T> Resource<T> serverError() {
        return failed(CODE_SERVER_ERROR);
    }

    public static <T> Resource<T> parseError() {
        return failed(CODE_PARSE_ERROR);
    }

    private static <T> Resource<T> failed(int code) {
        Resource<T> resource = new Resource<>();
        resource.errorInfo.code = code;
        return resource;
    }
}
