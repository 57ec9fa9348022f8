/*
 * Writes trace output and resolves host details. msgToFile appends a line under <log dir>/<server
 * name>/ and first renames the file with a minute-stamp prefix once it reaches the size limit.
 * writeFile and writeGzipFile render a message batch as one bracketed list into a memory-mapped
 * file or a gzip stream. Those outputs, the resolved server name and the host IP sit in static
 * fields that are set on first use and reused afterwards.
 */
package com.ai.aif.log4x.util;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class TraceUtils {
	private static String SERVER_NAME;
	private static String HOST_IP;
	/**
	 * SimpleDateFormat keeps mutable state, so getDateTime gives each thread its own instance.
	 */
	private static final ThreadLocal<SimpleDateFormat> SDF = new ThreadLocal<SimpleDateFormat>();
	private static RandomAccessFile memoryMappedFile;
	private static MappedByteBuffer mbb;
	private static GZIPOutputStream gzip;
	private static FileOutputStream fout;
	
	/**
	 * Read once when the class loads and used to size the mapping in writeFile; msgToFile reads
	 * the setting again on each call.
	 */
	private static int fileMaxSize = ConfigManager.getInstance().getTraceConfig().getMaxFileSize();
	
	public static void msgToFile(String fileName, String content) throws Exception {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm.");
		String serverName = getCurrServerName();
		File file = new File(ConfigManager.getInstance().getTraceConfig().getAppenderLogFileDir() + "/" + serverName + "/" + fileName);

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		FileWriter writer = null;
		
		int fileMaxSize = ConfigManager.getInstance().getTraceConfig().getMaxFileSize(); 
		// Integer division gives 1 or more once the file reaches the limit. With a size of 100 the
		// limit is 104,857,600 bytes, so a file of 104,857,599 bytes gives 0 and keeps appending.
		// The setting must be positive, since zero makes the division throw ArithmeticException.
		if (file.length() / (1024 * 1024 * fileMaxSize) >= 1L) {
			String timeFileName = dateFormat.format(new Date());

			// The rolled name is the "yyyyMMddHHmm." stamp followed by fileName, the same form
			// DelLogFileTask builds when it deletes trace.log files from seven days back.
			file.renameTo(new File(ConfigManager.getInstance().getTraceConfig().getAppenderLogFileDir() + "/" + serverName
					+ "/" + timeFileName + fileName));

			File newFile = new File(ConfigManager.getInstance().getTraceConfig().getAppenderLogFileDir() + "/" + serverName
					+ "/" + fileName);

			writer = new FileWriter(newFile, true);
		} else {
			writer = new FileWriter(file, true);
		}

		try {
			writer.write(content + "\r\n");
		} finally {
			writer.close();
		}
	}
	
	/**
	 * Joins the messages into "[a,b,...]" and gives every message the same msgTime. An empty list
	 * yields "[]".
	 */
	public static void writeFile(String fileName, List<Message> messageList) {
		String data = "[";
		
		long msgTime = System.currentTimeMillis();
		for (Message message : messageList) {
			message.setMsgTime(msgTime);
			data = data.concat(message.toString().concat(","));
		}
		data = (messageList.isEmpty() ? data : data.substring(0,data.length()-1)).concat("]");
		
		try{
			// fileName matters only on the first call; later calls keep writing into the file
			// opened then.
			if(memoryMappedFile == null)
				memoryMappedFile = new RandomAccessFile(fileName, "rw");
			// The mapping covers fileMaxSize mebibytes from offset 0, and each put advances its
			// position, so batches follow one another. A batch that no longer fits throws
			// BufferOverflowException, which the catch below only prints.
			if(mbb == null)
				mbb = memoryMappedFile.getChannel().map(FileChannel.MapMode.READ_WRITE,
						0L, 1024 * 1024 * fileMaxSize);
			
			mbb.put(data.getBytes());
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public static void writeGzipFile(String fileName, List<Message> messageList) {
		String data = "[";
		long msgTime = System.currentTimeMillis();
		for (Message message : messageList) {
			message.setMsgTime(msgTime);
			data = data.concat(message.toString().concat(","));
		}
		data = (messageList.isEmpty() ? data : data.substring(0,data.length()-1)).concat("]");
		try{
			// The file is opened on the first call. Later calls append to that same file
			// whatever fileName they pass, each as a complete gzip member of its own.
			if(fout == null)
				fout = new FileOutputStream(fileName);
			gzip = new GZIPOutputStream(fout);
			gzip.write(data.getBytes());  
			// finish writes the gzip trailer without closing fout, which must stay open for the
			// next call.
			gzip.finish();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Resolved once and cached. The order is the three appframe/app properties, then wade, then
	 * weblogic.Name for a "{WEBLOGIC}" placeholder, then WebSphere through reflection, and finally
	 * a time-stamped default that differs on each start. Synchronized, since the threads that
	 * ConfigManager starts call it too and SERVER_NAME passes through blank values meanwhile.
	 */
	public static synchronized String getCurrServerName() {
		if (SERVER_NAME == null) {
			SERVER_NAME = System.getProperty("appframe.client.app.name");

			if (StringUtils.isBlank(SERVER_NAME)) {
				SERVER_NAME = System.getProperty("appframe.server.name");
			}

			if (StringUtils.isBlank(SERVER_NAME)) {
				SERVER_NAME = System.getProperty("app.server.name");
			}

			if (StringUtils.isBlank(SERVER_NAME)) {
				SERVER_NAME = System.getProperty("wade.server.name");
			}

			// If weblogic.Name is blank, the literal placeholder stays as the cached name.
			if (!StringUtils.isBlank(SERVER_NAME) && SERVER_NAME.trim().equalsIgnoreCase("{WEBLOGIC}")) {
				String name = System.getProperty("weblogic.Name");

				if (!StringUtils.isBlank(name)) {
					SERVER_NAME = name.trim();
				}
			}

			if (StringUtils.isBlank(SERVER_NAME)) {
				try {
					// Looked up by reflection so the class loads without WebSphere on the
					// classpath; any failure leaves the name blank for the fallback below.
					Class clazz = Class.forName("com.ibm.websphere.runtime.ServerName");
					Method getDisplayName = clazz.getMethod("getDisplayName");
					SERVER_NAME = (String) getDisplayName.invoke(null);
				} catch (Throwable ex) {
					SERVER_NAME = "";
				}

			}

			if (StringUtils.isBlank(SERVER_NAME)) {
				SERVER_NAME = "DEFAULT_SERVER_NAME" + System.currentTimeMillis();
			}
		}
		return SERVER_NAME;
	}

	/**
	 * Not synchronized, and only a non-blank result is cached. A configured property that is
	 * unset, or an UnknownHostException, returns null, and the lookup is tried again on the next
	 * call.
	 */
	public static String getHostIp() {
		if (StringUtils.isBlank(HOST_IP)) {
			try {
				if (StringUtils.isNotBlank(ConfigManager.getInstance().getTraceConfig().getAppServerIPConfig()))
					HOST_IP = System.getProperty(ConfigManager.getInstance().getTraceConfig().getAppServerIPConfig());
				else {
					HOST_IP = InetAddress.getLocalHost().getHostAddress();
				}
			} catch (UnknownHostException e) {
			}

		}

		return HOST_IP;
	}

	public static boolean ignoreMessage(Message message) {
		Trace trace = message instanceof Trace ? (Trace) message : null;
		if (trace != null) {
			String msgFilter = ConfigManager.getInstance().getTraceConfig().getMsgFilter();
			if (StringUtils.isBlank(msgFilter)) {
				return false;
			}
			String[] filters = msgFilter.split(",");
			for (String filterStr : filters) {
				// A Trace is ignored only when its parentId is blank and its service name contains
				// one of the comma-separated filters. The filters are not trimmed, so with "a, b"
				// the second filter is " b".
				if ((StringUtils.contains(trace.getServiceName(), filterStr))
						&& (StringUtils.isBlank(trace.getParentId()))) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public static String getDateTime() {
		if (SDF.get() == null) {
			SDF.set(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS"));
		}

		return SDF.get().format(new Date());
	}
}
