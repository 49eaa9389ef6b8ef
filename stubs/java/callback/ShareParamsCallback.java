// Stand-in for ShareSDK (Mob) callback.ShareParamsCallback: adjusts the share params per platform.
package callback;

import cn.sharesdk.framework.Platform;

public interface ShareParamsCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
