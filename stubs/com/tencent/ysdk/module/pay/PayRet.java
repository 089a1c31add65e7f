/*
 * Stand-in for the channel's sign-in, payment and anti-addiction service, which no registry
 * serves: only the members this SDK calls. See README.md, "Stand-ins".
 */
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public int payState;
    public int realSaveNum;
    public int payChannel;
    public int provideState;
    public String extendInfo = "";
    public String ysdkExtInfo = "";

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", ysdkExtInfo=" + ysdkExtInfo + "}";
    }
}
