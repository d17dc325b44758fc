// Stand-in for Pangle/CSJ (com.bytedance.sdk.openadsdk.mediation.manager): mediation view of a feed ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationNativeManager {
    private final String slotId;

    public MediationNativeManager(String slotId) {
        this.slotId = slotId;
    }

    /** Feed ads of the stand-in are always rendered by the SDK (express). */
    public boolean isExpress() {
        return true;
    }

    public MediationAdEcpmInfo getShowEcpm() {
        return new MediationAdEcpmInfo(slotId);
    }
}
