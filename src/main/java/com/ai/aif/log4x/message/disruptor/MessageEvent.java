package com.ai.aif.log4x.message.disruptor;

import com.ai.aif.log4x.message.format.Message;
import com.lmax.disruptor.EventFactory;

/**
 * One slot of the ring buffer, holding the message to hand to the producers.
 */
public class MessageEvent {
	public static final EventFactory<MessageEvent> EVENT_FACTORY = new EventFactory<MessageEvent>() {
		public MessageEvent newInstance() {
			return new MessageEvent();
		}
	};

	private Message message;

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}
}
