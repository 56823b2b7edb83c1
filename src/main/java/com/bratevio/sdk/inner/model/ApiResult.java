/*
 * Both fields stay null when an answer fails to parse or lacks that key.
 */
package com.bratevio.sdk.inner.model;

import org.json.JSONObject;

// 服务器应答: {"state":{...},"data":{...}}
public class ApiResult {
    public JSONObject state;
    public JSONObject data;
}
