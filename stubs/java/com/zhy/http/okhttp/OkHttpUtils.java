// Stand-in for okhttputils' OkHttpUtils (com.zhy.http.okhttp): get() starts a GET request builder.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;

public class OkHttpUtils {

    public static GetBuilder get() {
        return new GetBuilder();
    }
}
