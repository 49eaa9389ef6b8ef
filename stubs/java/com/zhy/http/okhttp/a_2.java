// Stand-in for okhttputils' OkHttpUtils (com.zhy.http.okhttp, obfuscated): get() starts a GET request builder.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.a.a;

public class a_2 {

    public static a d() {
        return new a();
    }
}
