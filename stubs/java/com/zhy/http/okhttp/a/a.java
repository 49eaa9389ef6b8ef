// Stand-in for okhttputils' GetBuilder (obfuscated): url() then build() gives the request call.
package com.zhy.http.okhttp.a;

import com.zhy.http.okhttp.c.c_2;

public class a {

    private String url;

    public a a(String url) {
        this.url = url;
        return this;
    }

    public c_2 a() {
        return new c_2(url);
    }
}
