// Stand-in for Pangle/CSJ (com.bytedance.sdk.openadsdk.mediation.manager): mediation side of a splash ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationSplashManager {
    void destroy();
}
