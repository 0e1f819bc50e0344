/*
 * Resolves the API base URL once, when the class loads: readServerUrl runs from the GET_URL_NEW
 * initialiser, so a property set later is seen only if the field is reassigned.
 */
package com.galbedex.base.config;

/**
 * 网络配置。
 * 服务器地址是一项设置：启动时从系统属性 "sm.server.url" 读取（例如
 * -Dsm.server.url=http://host:port/sm/），没有设置时才用本机地址作默认值。
 * 开发者设置页（DevServerSelectorDialog）和调试包里保存的域名会在运行时改写它。
 */
public class NetConfig {

    private static final String SERVER_URL_PROPERTY = "sm.server.url";
    private static final String DEFAULT_SERVER_URL = "http://localhost:8080/sm/";

    /** 接口的基础地址，以 "/" 结尾，接口路径直接拼在后面 */
    public static String GET_URL_NEW = readServerUrl();

    /** 充值列表请求里 prepaidlist 参数的值：要取的充值档位列表 */
    public static String prepaidlist = "default";

    private static String readServerUrl() {
        String url = null;
        try {
            url = System.getProperty(SERVER_URL_PROPERTY);
        } catch (SecurityException e) {
            // 没有读取权限时用默认值
        }
        if (url == null || url.trim().isEmpty()) {
            url = DEFAULT_SERVER_URL;
        }
        url = url.trim();
        // Retrofit 要求 baseUrl 以 "/" 结尾
        return url.endsWith("/") ? url : url + "/";
    }
}
