// Stand-in for the obfuscated Call (a.e): hands each call on to okhttp3.Call.
package a;

import java.io.IOException;

public class e {

    final okhttp3.Call call;

    public e(okhttp3.Call call) {
        this.call = call;
    }

    public void a(final f callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException ex) {
                callback.a(e.this, ex);
            }

            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response response) throws IOException {
                callback.a(e.this, new ab(response));
            }
        });
    }
}
