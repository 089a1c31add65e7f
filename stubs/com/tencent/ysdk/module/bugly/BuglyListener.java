/*
 * Stand-in for the channel's sign-in, payment and anti-addiction service, which no registry
 * serves: only the members this SDK calls. See README.md, "Stand-ins".
 */
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    byte[] OnCrashExtDataNotify();

    String OnCrashExtMessageNotify();
}
