// Stand-in for Pangle/CSJ (com.bytedance.sdk.openadsdk.mediation.ad): mediation options of an ad slot.
package com.bytedance.sdk.openadsdk.mediation.ad;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only muted, the extras and the splash fallback info, far fewer options than the Pangle
 * builder offers. build() passes the builder's own map, so setExtraObject calls made after build()
 * still reach the slot.
 */
public class MediationAdSlot {
    private final boolean muted;
    private final Map<String, Object> extraObject;
    private final MediationSplashRequestInfo splashRequestInfo;

    private MediationAdSlot(Builder builder) {
        muted = builder.muted;
        extraObject = builder.extraObject;
        splashRequestInfo = builder.splashRequestInfo;
    }

    public boolean isMuted() {
        return muted;
    }

    public Map<String, Object> getExtraObject() {
        return extraObject;
    }

    public MediationSplashRequestInfo getMediationSplashRequestInfo() {
        return splashRequestInfo;
    }

    public static class Builder {
        private boolean muted;
        private final Map<String, Object> extraObject = new HashMap<>();
        private MediationSplashRequestInfo splashRequestInfo;

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setExtraObject(String key, Object value) {
            extraObject.put(key, value);
            return this;
        }

        public Builder setMediationSplashRequestInfo(MediationSplashRequestInfo info) {
            splashRequestInfo = info;
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot(this);
        }
    }
}
