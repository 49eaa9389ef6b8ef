// Stand-in for DanmakuFlameMaster's DanmakuTimer (master.flame.danmaku.danmaku.model.DanmakuTimer).
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
