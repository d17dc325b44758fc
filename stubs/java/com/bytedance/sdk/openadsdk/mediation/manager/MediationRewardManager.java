// Stand-in for Pangle/CSJ (com.bytedance.sdk.openadsdk.mediation.manager): readiness of a reward video.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationRewardManager {
    /** True until the ad has been shown once. */
    boolean isReady();
}
