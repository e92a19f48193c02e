package com.talvinor.dcloud.config;

/**
 * 服务器地址
 */
public class ServerConfig {
	// 网页
	public static String webServer = "http://203.0.113.10:12001";
	// 升级接口与安装包
	public static String updateServer = "http://203.0.113.1:12001";
}
