// Stand-in for DanmakuFlameMaster's IDanmakus (master.flame.danmaku.b.a.l, obfuscated).
package master.flame.danmaku.b.a;

public interface l {
}
