// Stand-in for the ByteDance ad conversion SDK's click record.
package com.bytedance.ads.convert;

public class BDConvertInfo {
    public String clickId;
    public String clickIdNature;
}
