// Stand-in for the ByteDance conversion SDK: keeps the config and sends the launch event
// (automatically at init unless switched off) through ConvertReportHelper.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;

public class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();
    private BDConvertConfig config;

    public void init(Context context, BDConvertConfig config, Activity activity) {
        start(context, config);
    }

    public void init(Application application, BDConvertConfig config) {
        start(application, config);
    }

    private void start(Context context, BDConvertConfig config) {
        this.config = config;
        if (config.isAutoSendLaunchEvent()) sendLaunchEvent(context);
    }

    public BDConvertConfig getConfig() {
        return config;
    }

    public void sendLaunchEvent(Context context) {
        ConvertReportHelper.onEventV3("launch_app", null);
    }
}
