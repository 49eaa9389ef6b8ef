// Stand-in for the obfuscated OkHttpClient (a.w): hands each call on to okhttp3.OkHttpClient.
package a;

import java.util.concurrent.TimeUnit;

public class w {

    final okhttp3.OkHttpClient client;

    public w() {
        this(new okhttp3.OkHttpClient());
    }

    w(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    public e a(z request) {
        return new e(client.newCall(request.request));
    }

    public a_2 x() {
        return new a_2(client.newBuilder());
    }

    public static final class a_2 {

        private final okhttp3.OkHttpClient.Builder builder;

        a_2(okhttp3.OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        public a_2 a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public a_2 b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public a_2 c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public w a() {
            return new w(builder.build());
        }
    }
}
