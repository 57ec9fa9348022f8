package com.ai.aif.log4x.message.transport.thread;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.util.StringUtils;
import com.ai.aif.log4x.util.TraceConstants;
import com.ai.aif.log4x.util.TraceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Deletes the trace.log file whose timestamp prefix matches the current minute seven days back. It
 * is meant to run only while the file appender is configured.
 */
public class DelLogFileTask extends Thread {
	private volatile boolean shutDownFlag = false;

	public void run() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm.");
		boolean isWriteFile = StringUtils.equals(ConfigManager.getInstance().getTraceConfig().getAppender(), TraceConstants.APPENDER_FILE);
		while (!shutDownFlag) {
			if(!isWriteFile){
				shutDown();
			}
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(new Date());
			// Moves the time back seven whole days.
			cal.add(Calendar.DATE, -7);
			Date date = cal.getTime();
			// The prefix has minute precision, so a file is removed only if its name carries
			// exactly that minute.
			String delFileName = dateFormat.format(date);
			delFileName = ConfigManager.getInstance().getTraceConfig().getAppenderLogFileDir() + "/" + TraceUtils.getCurrServerName()
					+ "/" + delFileName + "trace.log";
			if (delFileName != null) {
				File delFile = new File(delFileName);
				if (delFile.exists())
					delFile.delete();
			}
		}
	}

	public final void shutDown() {
		this.shutDownFlag = true;
		interrupt();
	}
}
