import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.message.TraceManager;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.util.TraceUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Opens a root trace and a sub-trace, finishes both and prints the trace.log they went to.
 */
public class TraceExample {
	public static void main(String[] args) throws Exception {
		Trace root = TraceManager.getTrace();
		root.setServiceName("example.order");
		TraceManager.startTrace(root);

		Trace sub = TraceManager.getTrace();
		sub.setServiceName("example.order.query");
		TraceManager.startTrace(sub);
		TraceManager.finishTrace(true);

		TraceManager.finishTrace(true);

		File log = new File(ConfigManager.getInstance().getTraceConfig().getAppenderLogFileDir() + "/"
				+ TraceUtils.getCurrServerName() + "/trace.log");
		// the worker thread writes in the background
		for (int i = 0; i < 100 && (!log.exists() || Files.readAllLines(log.toPath()).size() < 2); i++) {
			Thread.sleep(100);
		}
		System.out.println(log);
		List<String> lines = Files.readAllLines(log.toPath());
		for (String line : lines) {
			System.out.println(line);
		}
		System.exit(lines.size() == 2 ? 0 : 1);
	}
}
