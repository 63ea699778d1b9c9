// Stand-in for the Alibaba NUI speech SDK's KwsResult (com.alibaba.idst.nui, not served by the
// registries here): a wake-word result. This stand-in has no wake-word detection and passes null.
package com.alibaba.idst.nui;

public class KwsResult {
}
