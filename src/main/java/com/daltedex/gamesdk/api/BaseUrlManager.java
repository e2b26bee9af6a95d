/*
 * Builds full request URLs for the login/pay service by joining a base URL, chosen by the current
 * environment, with an endpoint path. A static initializer registers one environment-to-base-URL
 * map under ApiEndpoints.LOGIN_OAUTH_SERVICE_NAME. setServiceType changes the shared static
 * environment, which defaults to RELEASE. getOAuthFullUrl reads that environment on every call, so
 * the environment should be set before URLs are built.
 */
package com.daltedex.gamesdk.api;

import com.daltedex.network.utils.ServiceType;

import java.util.HashMap;
import java.util.Map;

public class BaseUrlManager {

    /**
     * Keyed first by service name and then by ServiceType. The static initializer puts only one
     * service key.
     */
    private static final Map<String, Map<ServiceType, String>> baseUrlConfigs = new HashMap<>();

    // SDK内部的默认环境
    private static ServiceType currentEnvironment = ServiceType.RELEASE;

    static {
        baseUrlConfigs.put(ApiEndpoints.LOGIN_OAUTH_SERVICE_NAME, createConfig(
                ApiEndpoints.OAUTH_DEV_BASE_PATH,       // OAUTH_DEV
                ApiEndpoints.OAUTH_WETEST_BASE_PATH,   // OAUTH_WETEST_DEBUG
                ApiEndpoints.OAUTH_DEBUG_BASE_PATH       // OAUTH_PT
        ));
    }

    private static Map<ServiceType, String> createConfig(String oauthDev, String oauthWetTestDebug,
                                                         String oauthPt) {
        final Map<ServiceType, String> configMap = new HashMap<>();
        // RELEASE gets the first argument, and DEBUG and WETEST share the second. Any other
        // ServiceType maps to null, which buildFullUrl rejects.
        configMap.put(ServiceType.RELEASE, oauthDev);
        configMap.put(ServiceType.DEBUG, oauthWetTestDebug);
        configMap.put(ServiceType.WETEST, oauthWetTestDebug);
        return configMap;
    }

    /**
     * 设置 SDK 的运行环境
     * @param serviceType 环境类型
     */
    public static void setServiceType(ServiceType serviceType) {
        // Rejecting null keeps the failure at the caller. Otherwise the lookup would return null
        // and only fail later as an unconfigured base URL.
        if (serviceType == null) {
            throw new IllegalArgumentException("Unsupported ServiceType is null");
        }
        BaseUrlManager.currentEnvironment = serviceType;
    }

    private static String getCurrentBaseUrl(String serviceKey) {
        // This would throw NullPointerException for an unregistered key, which is why buildFullUrl
        // checks the key first.
        return baseUrlConfigs.get(serviceKey).get(currentEnvironment);
    }

    private static String buildFullUrl(String serviceKey, String path) {
        if (baseUrlConfigs.get(serviceKey) == null) {
            throw new IllegalStateException("Base URL for service '" + serviceKey + "' in ServiceType '" + currentEnvironment + "' has not been configured.");
        }

        String baseUrl = getCurrentBaseUrl(serviceKey);
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new IllegalStateException("Base URL for service '" + serviceKey + "' in ServiceType '" + currentEnvironment + "' has not been configured.");
        }
        return baseUrl + path;
    }

    private static String ensureNoLeadingSlash(String path) {
        if (path.startsWith("/")) {
            return path.substring(1);
        }
        return path;
    }

    public static String getOAuthFullUrl(String path) {
        return buildFullUrl(ApiEndpoints.LOGIN_OAUTH_SERVICE_NAME, path);
    }
}
