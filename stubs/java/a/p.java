// Stand-in for the obfuscated FormBody (a.p) and its Builder (a.p.a_2): hands each call on to okhttp3.FormBody.
package a;

public class p extends aa {

    p(okhttp3.FormBody body) {
        super(body);
    }

    public static class a_2 {

        private final okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();

        public a_2 a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public p a() {
            return new p(builder.build());
        }
    }
}
