/*
 * Stand-in for the MsgFrame text message, which no registry serves: it carries one text.
 */
package com.ai.aif.msgframe.common.message;

public class MsgFTextMessage {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
