// Stand-in for DanmakuFlameMaster's DanmakuTimer (master.flame.danmaku.b.a.e, obfuscated).
package master.flame.danmaku.b.a;

public class e {
}
