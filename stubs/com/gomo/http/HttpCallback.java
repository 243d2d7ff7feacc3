// Stand-in for the account SDK's HTTP callback (the SDK can't be had here).
package com.gomo.http;

import com.gomo.http.response.HttpResponse;

public interface HttpCallback {

    void onResponse(HttpResponse response);

    void onError(Exception e);
}
