// Stand-in for DanmakuFlameMaster's IDanmakus (master.flame.danmaku.danmaku.model.IDanmakus).
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
}
