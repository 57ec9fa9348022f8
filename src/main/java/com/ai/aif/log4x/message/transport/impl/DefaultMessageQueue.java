/*
 * Implements the queue with a capacity-bounded LinkedBlockingQueue, where offer never waits and
 * poll waits briefly.
 */
package com.ai.aif.log4x.message.transport.impl;

import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.transport.MessageQueue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DefaultMessageQueue implements MessageQueue {
    private BlockingQueue<Message> m_queue;

    public DefaultMessageQueue(int size) {
        // A size below one makes LinkedBlockingQueue throw IllegalArgumentException.
        m_queue = new LinkedBlockingQueue<Message>(size);
    }

    @Override
    public boolean offer(Message message) {
        // Returns false at once when full, leaving the caller to handle the refused message.
        return m_queue.offer(message);
    }

    @Override
    public Message peek() {
        return m_queue.peek();
    }

    @Override
    public Message poll() {
        try {
            // Waits up to 5 ms, then returns null on timeout or interruption, which callers must
            // skip.
            return m_queue.poll(5, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    @Override
    public int size() {
        return m_queue.size();
    }

}
