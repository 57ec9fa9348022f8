package com.ai.aif.log4x.message.disruptor;

import com.lmax.disruptor.AlertException;
import com.lmax.disruptor.Sequence;
import com.lmax.disruptor.SequenceBarrier;
import com.lmax.disruptor.WaitStrategy;

/**
 * Waits for the sequence by looking again every sleepMillis milliseconds, so an idle consumer
 * costs almost no CPU.
 */
public class LoggingWaitStrategy implements WaitStrategy {
	private final int sleepMillis;

	public LoggingWaitStrategy(int sleepMillis) {
		this.sleepMillis = sleepMillis;
	}

	@Override
	public long waitFor(long sequence, Sequence cursor, Sequence dependentSequence, SequenceBarrier barrier)
			throws AlertException, InterruptedException {
		long availableSequence;
		while ((availableSequence = dependentSequence.get()) < sequence) {
			barrier.checkAlert();
			Thread.sleep(sleepMillis);
		}
		return availableSequence;
	}

	@Override
	public void signalAllWhenBlocking() {
	}
}
