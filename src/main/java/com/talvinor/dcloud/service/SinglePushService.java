package com.talvinor.dcloud.service;

import com.igexin.sdk.PushService;

/**
 * 推送服务
 */
public class SinglePushService extends PushService {
}
