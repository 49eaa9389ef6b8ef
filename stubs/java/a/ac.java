// Stand-in for the obfuscated ResponseBody (a.ac): hands each call on to okhttp3.ResponseBody.
package a;

import java.io.IOException;

public class ac {

    private final okhttp3.ResponseBody body;

    ac(okhttp3.ResponseBody body) {
        this.body = body;
    }

    public String f() throws IOException {
        return body.string();
    }
}
