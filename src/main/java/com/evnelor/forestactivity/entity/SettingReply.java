/*
 * Settable holder for one quick-reply phrase.
 */
package com.evnelor.forestactivity.entity;

/**
 * 快捷回复短语
 */
public class SettingReply {
	private String replyMessage;

	public String getReplyMessage() {
		return replyMessage;
	}
	public void setReplyMessage(String replyMessage) {
		this.replyMessage = replyMessage;
	}
}
