// Stand-in for the obfuscated RequestBody (a.aa): hands each call on to okhttp3.RequestBody.
package a;

import java.io.File;

public class aa {

    final okhttp3.RequestBody body;

    aa(okhttp3.RequestBody body) {
        this.body = body;
    }

    public static aa a(u contentType, File file) {
        return new aa(okhttp3.RequestBody.create(contentType.mediaType, file));
    }
}
