/*
 * Sends trace and log messages alike through the one shared sender, which MessageService creates
 * on first use.
 */
package com.ai.aif.log4x.message.transport.impl;

import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.transport.MessageService;

public class MessageServiceImpl extends MessageService {

    @Override
    public void writeTraceMessage(Message message) {
            this.getMessageSender().send(message);
    }

    @Override
    public void writeLogMessage(Message message) {
        this.getMessageSender().send(message);

    }

}
