// Stand-in for DanmakuFlameMaster's Duration (master.flame.danmaku.b.a.f, obfuscated).
package master.flame.danmaku.b.a;

public class f {

    private final long value;

    public f(long value) {
        this.value = value;
    }
}
