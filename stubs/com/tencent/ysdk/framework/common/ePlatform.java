/*
 * Stand-in for the channel's sign-in, payment and anti-addiction service, which no registry
 * serves: only the members this SDK calls. See README.md, "Stand-ins".
 */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ(1), WX(2);

    public final int val;

    ePlatform(int val) {
        this.val = val;
    }
}
