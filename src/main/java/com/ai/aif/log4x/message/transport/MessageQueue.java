/*
 * Buffer between threads that offer messages and a consumer that peeks and polls them.
 */
package com.ai.aif.log4x.message.transport;

import com.ai.aif.log4x.message.format.Message;

public interface MessageQueue {

    public boolean offer(Message message);

    public Message peek();

    public Message poll();

    public int size();
}
