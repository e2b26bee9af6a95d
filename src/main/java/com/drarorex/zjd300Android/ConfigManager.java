/*
 * Resolves a per-version JSON configuration at startup and serves typed values from it. initConfig
 * runs a download on one background thread and blocks the caller for up to three seconds. If no
 * parsed document results, it reads the bundled asset instead, then selects one entry by version
 * key. The getters read that entry's nested "config" object and return empty strings, false, an
 * empty array or a fixed update address when something is absent or fails. configJson is shared
 * with the download thread and guarded, together with networkWaitTimedOut, by the instance lock,
 * so a late download cannot replace the local fallback.
 */
package com.drarorex.zjd300Android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配置管理器
 * 负责从网络加载配置，加载本地配置，并根据版本号匹配相应的配置
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";
    private static final String DEFAULT_CONFIG_FILE = "config.json";
    /**
     * Key tried when the exact app version is not a top-level key of the document.
     */
    private static final String DEFAULT_VERSION = "0.0.0";
    // 网络配置URL前缀，实际路径格式：CONFIG_BASE_URL + channelcode + "/" + appid + ".json"
    private static final String CONFIG_BASE_URL = "https://config.example/conf/";
    /**
     * Both timeouts are in milliseconds and exceed the three-second wait in initConfig, so a slow
     * request can still be running after initConfig has switched to the local file.
     */
    private static final int CONNECT_TIMEOUT = 5000; // 5秒连接超时
    private static final int READ_TIMEOUT = 5000;    // 5秒读取超时
    /**
     * Created lazily by getInstance; all access goes through that synchronized method.
     */
    private static ConfigManager instance;
    /**
     * Whole parsed document: top-level keys are version strings mapping to objects, and
     * getConfigValue also reads plain top-level keys from it.
     */
    private JSONObject configJson;           // 完整的配置JSON数据
    /**
     * The one entry of configJson picked by matchVersionConfig; null before matching or when no
     * entry could be picked.
     */
    private JSONObject currentVersionConfig; // 当前版本对应的配置
    private String matchedVersion;           // 当前匹配的版本号
    /**
     * Set at the end of initConfig even when nothing loaded, so later calls return the stored
     * outcome without retrying until reset.
     */
    private boolean isConfigLoaded;          // 配置是否已加载
    /**
     * Written by the waiting thread and read by the download thread, both under the instance lock,
     * just before configJson would be stored.
     */
    private boolean networkWaitTimedOut;     // 等待网络配置是否已超时（超时后迟到的服务器配置不再采用）
    private final java.util.concurrent.ExecutorService executorService;
    private final Handler mainHandler;

    /**
     * Fields start empty; the executor is created once and reused by every initConfig call.
     */
    private ConfigManager() {
        this.configJson = null;
        this.currentVersionConfig = null;
        this.matchedVersion = null;
        this.isConfigLoaded = false;
        this.executorService = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取单例实例
     */
    public static synchronized ConfigManager getInstance() {
        // The class-level lock makes concurrent first calls create only one instance.
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * 初始化配置管理器，异步从网络加载配置（带3秒超时）
     * 如果网络加载失败或超时，则加载本地配置
     *
     * @param context    上下文
     * @param appId      应用ID
     * @param appVersion 应用版本号
     * @param channelCode 渠道号
     * @return 是否成功初始化
     */
    public boolean initConfig(Context context, int appId, String appVersion, String channelCode) {
        // A repeated call reports the first call's outcome without network or disk work; its
        // arguments are ignored, so a different appVersion is not rematched until reset.
        if (isConfigLoaded) {
            Log.d(TAG, "配置已加载，跳过重复初始化");
            return configJson != null && currentVersionConfig != null;
        }

        // 1. 尝试从网络加载配置（带3秒超时）
        boolean networkLoadSuccess = false;
        // Counted down in the task's finally whether the download succeeds, fails or throws, so
        // the wait ends early in every case except a request that runs past three seconds.
        CountDownLatch latch = new CountDownLatch(1);
        context.getApplicationContext();
        // One-element array lets the lambda hand its result to this thread, which reads it only
        // after the latch is released or the wait has timed out.
        final boolean[] loadResult = {false};
        // Cleared for each attempt; a flag left over from an earlier timed-out init would make
        // this download discard its document.
        networkWaitTimedOut = false;

        // The download task assigns configJson itself on success, unless the wait has already
        // timed out. loadResult only reports the outcome back to the waiting thread.
        executorService.execute(() -> {
            try {
                boolean result = downloadConfigFromServer(appId, channelCode);
                loadResult[0] = result;
                if (result) {
                    Log.d(TAG, "从网络加载配置成功");
                } else {
                    Log.w(TAG, "从网络加载配置失败，将使用本地配置");
                }
            } catch (Exception e) {
                Log.e(TAG, "从网络加载配置异常", e);
                loadResult[0] = false;
            } finally {
                latch.countDown();
            }
        });

        // 等待网络请求完成，最多等待3秒
        try {
            // Example: a download that finishes in 1.2 seconds makes await return true with its
            // result in loadResult; one taking four seconds makes await return false at the
            // three-second mark.
            boolean completed = latch.await(3, TimeUnit.SECONDS);
            if (!completed) {
                Log.w(TAG, "网络请求超时（3秒），使用本地配置");
                // Setting the flag under the lock the download uses to store configJson means the
                // download either stored first, and the local load below overwrites it, or sees
                // the flag and drops its document.
                synchronized (this) {
                    networkWaitTimedOut = true;
                }
                // Marks this attempt as failed so the local file is loaded below.
                loadResult[0] = false;
            }
            networkLoadSuccess = loadResult[0];
        } catch (InterruptedException e) {
            Log.e(TAG, "等待网络请求被中断", e);
            networkLoadSuccess = false;
            // Restores the interrupt status for callers higher up, while still continuing with the
            // local configuration.
            Thread.currentThread().interrupt();
        }

        // 2. 如果网络加载失败或超时，加载本地配置
        if (!networkLoadSuccess) {
            Log.d(TAG, "加载本地默认配置");
            // Assigns configJson from the asset, replacing anything a download stored before the
            // timeout flag was set.
            loadDefaultConfig(context);
        }

        // 3. 匹配版本配置
        if (configJson != null) {
            // Matching runs on the calling thread; if configJson is still null, no entry is
            // selected and the getters return their fallbacks.
            matchVersionConfig(appVersion);
        }

        isConfigLoaded = true;
        // True only when a document exists and an entry was selected; an asset holding an empty
        // object gives false.
        return configJson != null && currentVersionConfig != null;
    }

    /**
     * 从服务器下载配置文件
     * 根据 appId 和 channelcode 构建完整 URL：CONFIG_BASE_URL + channelcode + "/" + appid + ".json"
     *
     * @param appId 应用ID
     * @param channelCode 渠道号
     * @return 是否下载成功
     */
    private boolean downloadConfigFromServer(int appId, String channelCode) {
        // Example: channel "abc" and appId 7 give the base plus "abc/7.json"; any failure from
        // here to the parse returns false.
        try {
            // 构建完整的下载地址：CONFIG_BASE_URL + channelcode + "/" + appid + ".json"
            String downloadUrl =CONFIG_BASE_URL + channelCode + "/" + appId + ".json";
            // 渠道号为空或为默认渠道时，使用不带渠道目录的地址
            if (channelCode.isEmpty() || channelCode.length()==0 || channelCode.equalsIgnoreCase("300yz_jump_android")) {
                // An empty channel, or the one listed above (compared ignoring case), drops the
                // channel directory, giving the base plus "7.json".
                downloadUrl = CONFIG_BASE_URL + appId + ".json";
            }
            Log.d(TAG, "开始从服务器下载配置: " + downloadUrl+",channelcode:"+channelCode);

            URL url = new URL(downloadUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestProperty("User-Agent", "ZJD300-Android-App");

            // getResponseCode performs the request; a connect or read timeout throws and is caught
            // below as a failure.
            int responseCode = connection.getResponseCode();
            // Any status other than 200 counts as failure, and the body is not read.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "服务器返回错误状态码: " + responseCode);
                connection.disconnect();
                return false;
            }

            // 读取配置文件内容
            StringBuilder configContent = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, which valid JSON tolerates because line
                    // breaks occur only between tokens.
                    configContent.append(line);
                }
            }
            connection.disconnect();

            // 解析JSON字符串
            String jsonString = configContent.toString();
            // An empty body fails before any parse is attempted.
            if (jsonString.isEmpty()) {
                Log.w(TAG, "服务器返回的配置内容为空");
                return false;
            }

            // Malformed JSON throws and is caught below, giving false. configJson is only replaced
            // after a successful parse, and not once the wait has timed out and the local config is
            // in use.
            JSONObject downloaded = new JSONObject(jsonString);
            synchronized (this) {
                if (networkWaitTimedOut) {
                    // Returning false still releases initConfig's latch through the task's finally
                    // block.
                    return false;
                }
                configJson = downloaded;
            }
            Log.d(TAG, "成功从服务器下载并解析配置: " + jsonString);
            return true;

        } catch (Exception e) {
            Log.e(TAG, "从服务器下载配置失败", e);
            return false;
        }
    }

    /**
     * 从assets加载默认配置
     */
    private void loadDefaultConfig(Context context) {
        try {
            // A missing asset and malformed JSON both end in the catch below.
            InputStream inputStream = context.getAssets().open(DEFAULT_CONFIG_FILE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            StringBuilder jsonString = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
            reader.close();
            inputStream.close();

            configJson = new JSONObject(jsonString.toString());
            Log.d(TAG, "成功加载默认配置: " + jsonString.toString());
        } catch (Exception e) {
            Log.e(TAG, "加载默认配置失败", e);
            // 如果加载失败，创建一个空的配置对象，避免空指针异常
            try {
                // Leaves configJson non-null; matching then finds no keys, so currentVersionConfig
                // becomes null and initConfig returns false.
                configJson = new JSONObject();
            } catch (Exception ex) {
                Log.e(TAG, "创建空配置对象失败", ex);
            }
        }
    }


    /**
     * 根据版本号匹配相应的配置
     *
     * @param version 当前版本号，如 "0.1.0"
     */
    private synchronized void matchVersionConfig(String version) {
        // Synchronized on the instance, the same lock the download thread takes when assigning
        // configJson.
        if (configJson == null) {
            Log.w(TAG, "配置JSON为空，无法匹配版本");
            return;
        }

        // Lookup order is the exact version, then 0.0.0, then the first key. Example: version
        // "1.5.0" against keys "0.0.0" and "1.4.0" selects the 0.0.0 entry. A chosen key whose
        // value is not an object makes getJSONObject throw, which clears the selection instead of
        // trying the next fallback.
        try {
            // 首先尝试精确匹配版本号
            if (version != null && !version.isEmpty() && configJson.has(version)) {
                currentVersionConfig = configJson.getJSONObject(version);
                matchedVersion = version;
                Log.d(TAG, "找到匹配的版本配置: " + version);
                return;
            }

            // 如果找不到匹配的版本号，查找默认版本 0.0.0
            if (configJson.has(DEFAULT_VERSION)) {
                currentVersionConfig = configJson.getJSONObject(DEFAULT_VERSION);
                matchedVersion = DEFAULT_VERSION;
                Log.w(TAG, "未找到版本 " + (version != null ? version : "null") + " 的配置，使用默认版本: " + DEFAULT_VERSION);
                return;
            }

            // 如果连默认版本都找不到，尝试查找所有版本中的第一个可用的版本
            Iterator<String> keys = configJson.keys();
            if (keys.hasNext()) {
                String firstKey = keys.next();
                currentVersionConfig = configJson.getJSONObject(firstKey);
                matchedVersion = firstKey;
                Log.w(TAG, "未找到匹配的版本配置和默认版本，使用第一个可用版本: " + firstKey);
                return;
            }

            // 如果配置文件为空
            Log.e(TAG, "配置中没有任何版本配置");
            // Reached only when the document has no keys at all, such as the empty object from a
            // failed local load.
            currentVersionConfig = null;
            matchedVersion = null;

        } catch (Exception e) {
            Log.e(TAG, "匹配版本配置失败", e);
            currentVersionConfig = null;
            matchedVersion = null;
        }
    }

    /**
     * 获取配置值（从完整配置的顶层获取）
     *
     * @param key          配置键
     * @param defaultValue 默认值
     * @return 配置值，如果不存在则返回默认值
     */
    public String getConfigValue(String key, String defaultValue) {
        // Reads the top level of the whole document, not the matched version entry, so these keys
        // sit beside the version keys.
        if (configJson == null) {
            Log.w(TAG, "配置未加载，返回默认值: " + defaultValue);
            return defaultValue;
        }

        // Any exception from the read is logged and execution falls through to the final return of
        // defaultValue.
        try {
            if (configJson.has(key)) {
                String value = configJson.getString(key);
                Log.d(TAG, "获取配置值: " + key + " = " + value);
                return value;
            } else {
                Log.w(TAG, "配置键不存在: " + key + "，返回默认值: " + defaultValue);
                return defaultValue;
            }
        } catch (Exception e) {
            Log.e(TAG, "获取配置值失败: " + key, e);
        }

        return defaultValue;
    }

    /**
     * 获取当前版本的 h5_url 配置
     *
     * @return h5_url 配置值，如果不存在则返回空字符串
     */
    public String getCurrentUrl() {
        // The per-version getters share one shape: they read currentVersionConfig.config.<key> and
        // return a fallback when the entry, the config object or the key is missing, or when a
        // read throws, for example when "config" is not an object.
        if (currentVersionConfig == null) {
            Log.w(TAG, "当前版本配置未加载，返回空字符串");
            return "";
        }

        try {
            // Example: an entry {"config":{"h5_url":"x"}} yields "x", and an entry without
            // "config" yields "".
            if (currentVersionConfig.has("config")) {
                JSONObject config = currentVersionConfig.getJSONObject("config");
                if (config.has("h5_url")) {
                    String h5Url = config.getString("h5_url");
                    Log.d(TAG, "获取 h5_url 配置 (版本: " + matchedVersion + "): " + h5Url);
                    return h5Url;
                }
            }
            Log.w(TAG, "当前版本配置中不存在 config.h5_url，返回空字符串");
            return "";
        } catch (Exception e) {
            Log.e(TAG, "获取 h5_url 配置失败", e);
            return "";
        }
    }

    /**
     * 获取当前版本的 checkupdateurl 配置
     *
     * @return checkupdateurl 配置值，如果不存在则返回默认字符串
     */
    public String getCheckUpdateUrl() {
        // Unlike the other string getters, the fallback here is a fixed update address rather than
        // an empty string, and the same address is returned on all three failure paths.
        if (currentVersionConfig == null) {
            Log.w(TAG, "当前版本配置未加载，返回默认字符串");
            return "https://update.example/apk/version.json";
        }

        try {
            if (currentVersionConfig.has("config")) {
                JSONObject config = currentVersionConfig.getJSONObject("config");
                if (config.has("checkupdateurl")) {
                    String checkUpdateUrl = config.getString("checkupdateurl");
                    Log.d(TAG, "获取 checkupdateurl 配置 (版本: " + matchedVersion + "): " + checkUpdateUrl);
                    return checkUpdateUrl;
                }
            }
            Log.w(TAG, "当前版本配置中不存在 config.checkupdateurl，返回默认值字符串：https://update.example/apk/version.json");
            return "https://update.example/apk/version.json";
        } catch (Exception e) {
            Log.e(TAG, "获取 checkupdateurl 配置失败,返回默认值：https://update.example/apk/version.json", e);
            return "https://update.example/apk/version.json";
        }
    }

    /**
     * 获取当前版本的 didreport_domain 配置
     *
     * @return didreport_domain 配置值，如果不存在则返回空字符串
     */
    public String getDidReportDomain() {
        // Same lookup as getCurrentUrl, with "" returned for any absence or error.
        if (currentVersionConfig == null) {
            Log.w(TAG, "当前版本配置未加载，返回空字符串");
            return "";
        }

        try {
            if (currentVersionConfig.has("config")) {
                JSONObject config = currentVersionConfig.getJSONObject("config");
                if (config.has("didreport_domain")) {
                    String didReportDomain = config.getString("didreport_domain");
                    Log.d(TAG, "获取 didreport_domain 配置 (版本: " + matchedVersion + "): " + didReportDomain);
                    return didReportDomain;
                }
            }
            Log.w(TAG, "当前版本配置中不存在 config.didreport_domain，返回空字符串");
            return "";
        } catch (Exception e) {
            Log.e(TAG, "获取 didreport_domain 配置失败", e);
            return "";
        }
    }

    /**
     * 获取当前版本是否显示服务器列表
     *
     * @return show_serverlist 配置值，如果不存在则返回false
     */
    public boolean showServerList() {
        if (currentVersionConfig == null) {
            Log.w(TAG, "当前版本配置未加载，返回默认字符串");
            return false;
        }

        try {
            if (currentVersionConfig.has("config")) {
                JSONObject config = currentVersionConfig.getJSONObject("config");
                // A value getBoolean cannot read as a boolean throws and yields false through the
                // catch.
                if (config.has("show_serverlist")) {
                    boolean showServerList = config.getBoolean("show_serverlist");
                    Log.d(TAG, "获取 show_serverlist 配置 (版本: " + showServerList + "): " + showServerList);
                    return showServerList;
                }
            }
            Log.w(TAG, "当前版本配置中不存在 config.checkupdateurl，返回默认值字符串：https://update.example/apk/version.json");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "获取 checkupdateurl 配置失败,返回默认值：https://update.example/apk/version.json", e);
            return false;
        }
    }


    /**
     * 获取当前版本是否开启调试日志
     *
     * @return debug_log 配置值，如果不存在则返回false
     */
    public boolean showDebugLog() {
        if (currentVersionConfig == null) {
            Log.w(TAG, "当前版本配置未加载，返回默认字符串");
            return false;
        }

        try {
            if (currentVersionConfig.has("config")) {
                JSONObject config = currentVersionConfig.getJSONObject("config");
                // A missing entry, a missing key and an unreadable value all give false, so debug
                // logging is off by default.
                if (config.has("debug_log")) {
                    boolean debugLog = config.getBoolean("debug_log");
                    Log.d(TAG, "获取 debug_log 配置 (版本: " + debugLog + "): " + debugLog);
                    return debugLog;
                }
            }
            Log.w(TAG, "当前版本配置中不存在 config.debug_log，返回默认值字符串：https://update.example/apk/version.json");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "获取 debug_log 配置失败,返回默认值：https://update.example/apk/version.json", e);
            return false;
        }
    }


    /**
     * 获取当前版本的转化SDK白名单渠道列表
     *
     * @return conversion_sdk_whitelist 配置值，如果不存在则返回空数组
     */
    public String[] getConversionSdkWhitelist() {
        if (currentVersionConfig == null) {
            Log.w(TAG, "当前版本配置未加载，返回空白名单");
            return new String[0];
        }

        try {
            if (currentVersionConfig.has("config")) {
                JSONObject config = currentVersionConfig.getJSONObject("config");
                if (config.has("conversion_sdk_whitelist")) {
                    // 获取白名单数组
                    Object whitelistObj = config.get("conversion_sdk_whitelist");
                    // Two forms are accepted: a JSON array such as ["a","b"], or a comma-separated
                    // string such as "a, b" that becomes {"a","b"} after each part is trimmed.
                    if (whitelistObj instanceof JSONArray) {
                        JSONArray whitelistArray = (JSONArray) whitelistObj;
                        // Sized from the array length, with one string per element in array order.
                        String[] whitelist = new String[whitelistArray.length()];
                        for (int i = 0; i < whitelistArray.length(); i++) {
                            whitelist[i] = whitelistArray.getString(i);
                        }
                        Log.d(TAG, "获取 conversion_sdk_whitelist 配置 (版本: " + matchedVersion + "): " + java.util.Arrays.toString(whitelist));
                        return whitelist;
                    } else if (whitelistObj instanceof String) {
                        // 如果是逗号分隔的字符串，也支持
                        String whitelistStr = (String) whitelistObj;
                        // An empty string, or a value of any other type such as a number or an
                        // object, falls through to the empty-array return.
                        if (!whitelistStr.isEmpty()) {
                            String[] whitelist = whitelistStr.split(",");
                            // 去除每个元素的前后空格
                            for (int i = 0; i < whitelist.length; i++) {
                                whitelist[i] = whitelist[i].trim();
                            }
                            Log.d(TAG, "获取 conversion_sdk_whitelist 配置 (版本: " + matchedVersion + "): " + java.util.Arrays.toString(whitelist));
                            return whitelist;
                        }
                    }
                }
            }
            Log.w(TAG, "当前版本配置中不存在 config.conversion_sdk_whitelist，返回空白名单");
            return new String[0];
        } catch (Exception e) {
            Log.e(TAG, "获取 conversion_sdk_whitelist 配置失败，返回空白名单", e);
            return new String[0];
        }
    }

    /**
     * 检查指定的渠道号是否在转化SDK白名单中
     *
     * @param channel 渠道号
     * @return 如果在白名单中返回true，否则返回false
     */
    public boolean isChannelInConversionSdkWhitelist(String channel) {
        // A null or empty channel gives false without reading the configuration.
        if (channel == null || channel.isEmpty()) {
            return false;
        }

        String[] whitelist = getConversionSdkWhitelist();
        if (whitelist.length == 0) {
            Log.d(TAG, "转化SDK白名单为空，渠道 " + channel + " 不在白名单中");
            return false;
        }

        for (String whitelistChannel : whitelist) {
            // The match is exact and case-sensitive against the trimmed entries; the channel
            // argument itself is not trimmed.
            if (whitelistChannel != null && whitelistChannel.equals(channel)) {
                Log.d(TAG, "渠道 " + channel + " 在白名单中");
                return true;
            }
        }

        Log.d(TAG, "渠道 " + channel + " 不在白名单中");
        return false;
    }

    /**
     * 获取当前匹配的版本号
     *
     * @return 当前匹配的版本号
     */
    public String getMatchedVersion() {
        // Never null: returns "" when no entry was matched.
        return matchedVersion != null ? matchedVersion : "";
    }

    /**
     * 获取完整的配置JSON对象
     *
     * @return 配置JSON对象
     */
    public JSONObject getConfigJson() {
        // Returns the field itself, so changes a caller makes affect later getConfigValue reads;
        // null before init or after reset.
        return configJson;
    }

    /**
     * 重置配置管理器
     */
    public void reset() {
        // Afterwards the getters return their fallbacks and the next initConfig performs a full
        // load again.
        this.configJson = null;
        this.currentVersionConfig = null;
        this.matchedVersion = null;
        this.isConfigLoaded = false;
    }
}
