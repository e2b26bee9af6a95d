// Stand-in for the Umeng push SDK: a push message, read from its JSON
// ({"display_type":..., "body":{"title","text","after_open","url","activity","custom"}, "extra":{...}}).
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    private final JSONObject raw;
    public final String display_type, title, text, url, activity, custom;
    /**
     * Here extra is a JSONObject, or null when the message has no "extra" object, unlike the Umeng
     * SDK, where it is a map of strings.
     */
    public final JSONObject extra;

    public UMessage(JSONObject raw) {
        this.raw = raw;
        JSONObject body = raw.optJSONObject("body");
        if (body == null) body = raw;
        display_type = raw.optString("display_type", "notification");
        title = body.optString("title");
        text = body.optString("text");
        url = body.optString("url");
        activity = body.optString("activity");
        custom = body.optString("custom");
        extra = raw.optJSONObject("extra");
    }

    public JSONObject getRaw() {
        return raw;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return text;
    }
}
