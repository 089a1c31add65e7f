/*
 * Hands out one lazily created GdAdSdk, guarded by double-checked locking on the class. From that
 * instance it hands out one GdRewardVideoAd, built on the first getRewardVideoAd call and returned
 * on every later call.
 */
package com.soldetix.unionsdk;

/**
 * 类描述:提供对外调用接口
 */
public class GdAdSdk {

    private static GdAdSdk sdk = null;
    private GdRewardVideoAd rewardVideoAd = null;

    private GdAdSdk() {
    }

    /**
     * 双重检查单例模式
     *
     * @return GdAdSdk
     */
    public static GdAdSdk getSdk() {
        if (sdk == null) {
            synchronized (GdAdSdk.class) {
                if (sdk == null) {
                    sdk = new GdAdSdk();
                }
            }
        }
        return sdk;
    }

    /**
     * 获取激励广告SDK
     */
    public GdRewardVideoAd getRewardVideoAd() {
        if (rewardVideoAd == null) {
            rewardVideoAd = new GdRewardVideoAd();
        }
        return rewardVideoAd;
    }
}
