// Stand-in for the obfuscated MultipartBody (a.v) and its Builder (a.v.a_2): hands each call on to okhttp3.MultipartBody.
package a;

public class v extends aa {

    public static final u e = new u(okhttp3.MultipartBody.FORM);

    v(okhttp3.MultipartBody body) {
        super(body);
    }

    public static class a_2 {

        private final okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder();

        public a_2 a(u type) {
            builder.setType(type.mediaType);
            return this;
        }

        public a_2 a(String name, String value) {
            builder.addFormDataPart(name, value);
            return this;
        }

        public a_2 a(String name, String filename, aa body) {
            builder.addFormDataPart(name, filename, body.body);
            return this;
        }

        public v a() {
            return new v(builder.build());
        }
    }
}
