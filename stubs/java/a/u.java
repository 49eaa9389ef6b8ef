// Stand-in for the obfuscated MediaType (a.u): hands each call on to okhttp3.MediaType.
package a;

public class u {

    final okhttp3.MediaType mediaType;

    u(okhttp3.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public static u a(String string) {
        return new u(okhttp3.MediaType.parse(string));
    }
}
