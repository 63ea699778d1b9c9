// Stand-in for the weex module base class of the uni-app host (DCloud uni-app SDK).
package com.taobao.weex.common;

import io.dcloud.feature.uniapp.common.UniModule;

public class WXModule extends UniModule {
}
