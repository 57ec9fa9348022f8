package com.ai.aif.log4x.message.transport;

import com.ai.aif.log4x.message.format.Message;

/**
 * Interface MessageSender.
 */
public interface MessageSender {
    
    /**
     * Method to initialize the specified MessageSender.
     */
    public void initialize();

    /**
     * Method to send a message to the specified MessageSender.
     * @param message The Message.
     */
    public void send(Message message);

    /**
     * This method needs to be invoked to cleanup resources.
     */
    public void shutdown();

}
