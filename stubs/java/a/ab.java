// Stand-in for the obfuscated Response (a.ab): hands each call on to okhttp3.Response.
package a;

public class ab {

    private final okhttp3.Response response;

    ab(okhttp3.Response response) {
        this.response = response;
    }

    public ac f() {
        return new ac(response.body());
    }
}
