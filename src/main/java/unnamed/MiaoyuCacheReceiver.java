/*
 * Handles the cache-updated broadcast. When the broadcast's type id matches the owning panel, it
 * reads that panel's cache entry and shows its content.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

/**
 * 缓存更新广播接收器
 */
public final class MiaoyuCacheReceiver extends BroadcastReceiver {

    public final MiaoyuPanel cacheOwner;

    public MiaoyuCacheReceiver(MiaoyuPanel cacheOwner) {
        super();
        this.cacheOwner = cacheOwner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && "com.solravex.imemodule.action.MIAOYU_CACHE_UPDATED".equals(intent.getAction())) {
            // A missing extra reads as 0, which matches only a panel whose typeId is 0.
            int nTypeId = intent.getIntExtra("type_id", 0);
            if (nTypeId == cacheOwner.typeId && cacheOwner.cacheManager != null) {
                JSONObject cfgInfo = cacheOwner.initData;
                // A null initData falls back to an empty string as the URL argument to getCached.
                String prologueUrl = (cfgInfo == null ? "" : cfgInfo.getString("prologue_url"));
                CacheEntry cache = cacheOwner.cacheManager.getCached(nTypeId, prologueUrl);
                // On a cache miss the panel is left unchanged.
                if (cache != null) {
                    String cacheContent = cache.content;
                    cacheOwner.showContent(cacheContent, false);
                }
            }
        }
    }
}
