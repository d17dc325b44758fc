// Stand-in for Pangle/CSJ (com.bytedance.sdk.openadsdk.mediation.manager): what was shown; no price is ever set.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationAdEcpmInfo {
    private final String slotId;

    public MediationAdEcpmInfo(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getEcpm() {
        return "0";
    }
}
