/*
 * Stand-in for the channel's sign-in, payment and anti-addiction service, which no registry
 * serves: only the members this SDK calls. See README.md, "Stand-ins".
 */
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
    public int ret;
    public int type;
    public int modal;
    public String title = "";
    public String content = "";
    public String url = "";

    @Override
    public String toString() {
        return "AntiAddictRet{ret=" + ret + ", type=" + type + ", modal=" + modal + ", title=" + title + "}";
    }
}
