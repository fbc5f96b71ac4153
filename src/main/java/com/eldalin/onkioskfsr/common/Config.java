/*
 * Holds the fixed server endpoints and push server settings in a lazily built singleton.
 * getDefaultConfig fills every field once with the online environment values, and
 * isDistributionEnv reports whether that environment is the one in use.
 */
package com.eldalin.onkioskfsr.common;

public class Config {
    /**
     * The only environment value ever assigned, so isDistributionEnv returns true for the instance
     * built here.
     */
    private static final int ENV_ONLINE = 5;

    private int env;
    private String configName;
    private String erpUrl;
    private String baseUrl;
    private String checkVersionUrl;
    private String pushServerHost;
    private String pushServerPort;
    private String weiXinServerUrl;

    private static Config config;

    private Config() {
    }

    public int getEnv() {
        return env;
    }

    public String getConfigName() {
        return configName;
    }

    public String getErpUrl() {
        return erpUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getCheckVersionUrl() {
        return checkVersionUrl;
    }

    public String getPushServerHost() {
        return pushServerHost;
    }

    public String getPushServerPort() {
        return pushServerPort;
    }

    public String getWeiXinServerUrl() {
        return weiXinServerUrl;
    }

    /**
     * Builds the config on the first call while holding the class lock and returns the same
     * instance afterwards; the push port is stored as text, not as a number.
     */
    public static synchronized Config getDefaultConfig() {
        if (config == null) {
            synchronized (Config.class) {
                if (config == null) {
                    config = new Config();
                    config.env = ENV_ONLINE;
                    config.configName = "正式环境";
                    config.erpUrl = "https://erp.service.example";
                    config.baseUrl = "https://calm4.service.example";
                    config.checkVersionUrl = "https://erp.service.example";

                    config.pushServerHost = "push.service.example";
                    config.pushServerPort = "9000";

                    config.weiXinServerUrl = "https://weixin.service.example";
                }
            }
        }
        return config;
    }

    public static boolean isDistributionEnv() {
        return getDefaultConfig().getEnv() == ENV_ONLINE;
    }
}
