// Stand-in for the account SDK's HTTP response (the SDK can't be had here).
package com.gomo.http.response;

public class HttpResponse {

    private final int statusCode;

    public HttpResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
