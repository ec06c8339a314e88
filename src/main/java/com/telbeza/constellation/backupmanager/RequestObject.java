/*
 * Mutable holder for one request's URL, method code (GET, POST or PUT) and a timeout in
 * milliseconds. An unset type is 0, which matches none of the method codes.
 */
package com.telbeza.constellation.backupmanager;

public class RequestObject {
    private String url = "";
    private int requestType = 0;
    private int timeout = 10000;
    public static final int GET = 1;
    public static final int POST = 2;
    public static final int PUT = 3;

    public int getRequestType() {
        return requestType;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUrl() {
        return url;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}
