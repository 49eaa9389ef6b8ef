// Stand-in for the obfuscated Request (a.z) and its Builder (a.z.a_2): hands each call on to okhttp3.Request.
package a;

public class z {

    final okhttp3.Request request;

    public z(okhttp3.Request request) {
        this.request = request;
    }

    public static class a_2 {

        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        public a_2 b(String name, String value) {
            builder.header(name, value);
            return this;
        }

        public a_2 a(aa body) {
            builder.post(body.body);
            return this;
        }

        public z b() {
            return new z(builder.build());
        }
    }
}
