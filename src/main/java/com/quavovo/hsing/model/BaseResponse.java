/*
 * Generic envelope pairing a payload of type T with a status that holds a code and an error
 * message; both parts are plain fields set and read through accessors.
 */
package com.quavovo.hsing.model;

public class BaseResponse<T> {
    private T response_data;
    private ResponseStatusBean response_status;

    public T getResponse_data() {
        return response_data;
    }

    public ResponseStatusBean getResponse_status() {
        return response_status;
    }

    /**
     * Returns this so calls can be chained, unlike setResponse_status, which returns nothing.
     */
    public BaseResponse<T> setResponse_data(T response_data) {
        this.response_data = response_data;
        return this;
    }

    public void setResponse_status(ResponseStatusBean response_status) {
        this.response_status = response_status;
    }


    public static class ResponseStatusBean {
        /**
         * Starts at code -1 and an empty error, so a status whose fields were never set reads as
         * -1 rather than 0; setCode also returns this for chaining.
         */
        private int code = -1;
        private String error = "";

        public int getCode() {
            return code;
        }

        public String getError() {
            return error;
        }

        public ResponseStatusBean setCode(int code) {
            this.code = code;
            return this;
        }

        public void setError(String error) {
            this.error = error;
        }
    }
}
