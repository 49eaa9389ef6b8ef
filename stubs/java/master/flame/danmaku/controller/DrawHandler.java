// Stand-in for DanmakuFlameMaster's DrawHandler (master.flame.danmaku.controller.DrawHandler), holding its Callback.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

/**
 * Only Callback here; the library's also draws.
 */
public class DrawHandler {

    public interface Callback {

        void prepared();

        void drawingFinished();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);
    }
}
