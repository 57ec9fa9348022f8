/*
 * Stand-in for the MsgFrame message-service client, which no registry serves. send appends the
 * message's text as one line to a file named after the topic, in the folder that the system
 * property msgframe.dir names (default: the working directory).
 */
package com.ai.aif.msgframe;

import com.ai.aif.msgframe.common.message.MsgFTextMessage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class MfProducerClient {

	public void send(String topic, MsgFTextMessage message) throws IOException {
		File file = new File(System.getProperty("msgframe.dir", "."), topic);
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(message.getText() + "\n");
		}
	}
}
