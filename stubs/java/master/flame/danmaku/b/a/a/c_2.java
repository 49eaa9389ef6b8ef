// Stand-in for DanmakuFlameMaster's DanmakuContext (master.flame.danmaku.b.a.a.c, obfuscated): display settings, each setter returning the context.
package master.flame.danmaku.b.a.a;

import java.util.Map;

public class c_2 {

    /** the danmaku factory */
    public final d t = new d();

    public static c_2 a() {
        return new c_2();
    }

    public c_2 a(int style, float... values) {
        return this;
    }

    public c_2 a(boolean duplicateMergingEnabled) {
        return this;
    }

    public c_2 b(float scrollSpeedFactor) {
        return this;
    }

    public c_2 a(float scaleTextSize) {
        return this;
    }

    public c_2 a(b_2 cacheStuffer, b_2.a_2 proxy) {
        return this;
    }

    public c_2 a(Map<Integer, Integer> maxLinesPair) {
        return this;
    }

    public c_2 b(Map<Integer, Boolean> preventPairs) {
        return this;
    }
}
