// Stand-in for the Alibaba NUI speech SDK's AsrResult (com.alibaba.idst.nui, not served by the
// registries here): the JSON of one recognition result.
package com.alibaba.idst.nui;

public class AsrResult {
    /** The result message, JSON. */
    public String asrResult;
    /** The whole response, JSON. */
    public String allResponse;

    public AsrResult(String asrResult, String allResponse) {
        this.asrResult = asrResult;
        this.allResponse = allResponse;
    }
}
