package com.solrevo.babyhero.event;

/**
 * 防丢状态变化事件: 状态保存在 BHApplication.getSecurityStatus()
 */
public class SecurityStateEvent {
}
