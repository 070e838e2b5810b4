package com.evnelor.forestactivity.entity;

/**
 * @ClassName: ComNotifyMySendEntry
 * @Description: 我发出的公司通知实体（字段与收到的通知相同）
 */
public class ComNotifyMySendEntry extends ComNotifyMyGetEntry {
}
