package com.ai.aif.log4x.message.transport;

import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.transport.impl.DefaultMessageSenderImpl;

/**
 * Class MessageService.
 * Calling writeTraceMessage() or writeLogMessage()  will log a message.
 */
public abstract class MessageService {
    
    /**
     * One sender is shared by all MessageService instances. It is volatile so the double-checked
     * lock below publishes a fully built object.
     */
    private static volatile MessageSender sender = null;
    
    /**
     * Creates the default sender lazily on the first call; later calls return the same instance.
     */
    public static MessageSender getMessageSender() {
        if (null == sender) {
            //double check: avoid thread conflict，especially in high concurrent scenario
            synchronized (MessageSender.class) {
                if (null == sender) {
                    sender = new DefaultMessageSenderImpl();
                }
            }
        }
        return sender;
    }

    /**
     * Method to send an Trace message
     * @param message The trace Message.
     */
    public abstract void writeTraceMessage(Message message);
    
    /**
     * Method to send a log message
     * @param message The log Message.
     */
    public abstract void writeLogMessage(Message message);

}
