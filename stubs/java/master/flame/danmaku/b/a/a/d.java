// Stand-in for DanmakuFlameMaster's DanmakuFactory (obfuscated): creates danmakus.
package master.flame.danmaku.b.a.a;

import master.flame.danmaku.b.a.c_2;

public class d {

    public c_2 a(int type) {
        return new c_2();
    }
}
