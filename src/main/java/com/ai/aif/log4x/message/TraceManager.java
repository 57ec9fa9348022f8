/*
 * Keeps a per-thread stack of open traces and writes finished ones through a MessageService. A
 * typical call first uses getTrace to get a new root or a sub trace of the stack top. It then uses
 * startTrace to time, count, sample and push it, and finishTrace or flushTrace to pop it and write
 * it if sampled. Sampling counts distinct trace ids in a map shared by all threads, and an id
 * leaves the map in finishTrace. Two more thread locals each pass one saved trace or context
 * string to the next getTrace or getTraceContext call. Most public methods skip their work while
 * tracing is disabled in the shared config.
 */
package com.ai.aif.log4x.message;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.config.TraceConfig;
import com.ai.aif.log4x.message.factory.impl.MessageFactory;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.transport.MessageService;
import com.ai.aif.log4x.message.transport.impl.MessageServiceImpl;
import com.ai.aif.log4x.util.StringUtils;
import com.ai.aif.log4x.util.TraceConstants;
import com.ai.aif.log4x.util.TraceUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TraceManager {
	private static volatile MessageService messageService = new MessageServiceImpl();
	/**
	 * Per-thread stack of open traces, with the innermost on top. peekTrace and pushTrace create
	 * the stack, and popTrace finds no trace while it is missing.
	 */
	private static volatile ThreadLocal<Stack<Trace>> stackThreadLocal = new ThreadLocal<Stack<Trace>>();
	/**
	 * Holds one trace set by _saveTrace; getTrace returns it in place of a new trace and then
	 * removes it.
	 */
	private static volatile ThreadLocal<Trace> traceThreadLocal = new ThreadLocal<Trace>();
	/**
	 * String set by _saveTraceContext and read once by getTraceContext, which then removes it.
	 */
	private static volatile ThreadLocal<String> contextThreadLocal = new ThreadLocal<String>();

	/**
	 * Counts distinct trace ids registered by startTrace; it starts at 1 and is the number
	 * setSampleFlag tests.
	 */
	private static volatile AtomicInteger m_count = new AtomicInteger(1);
	/**
	 * Trace ids currently registered; the values are only empty strings, so the map acts as a set.
	 */
	private static ConcurrentMap<String, String> traceIdMap = new ConcurrentHashMap<String,String>();
	private static TraceConfig traceConfig = ConfigManager.getInstance().getTraceConfig();
	
	private static void pushTrace(Trace trace){
		if(stackThreadLocal.get() == null)
			stackThreadLocal.set(new Stack<Trace>());
		stackThreadLocal.get().push(trace);
	}
	private static Trace popTrace(){
		if(stackThreadLocal.get() == null || stackThreadLocal.get().isEmpty()) return null;
		return stackThreadLocal.get().pop();
	}
	private static Trace peekTrace(){
		if(stackThreadLocal.get() == null){
			stackThreadLocal.set(new Stack<Trace>());
			return null;
		}
		if(!stackThreadLocal.get().isEmpty())
			return stackThreadLocal.get().peek();
		else 
			return null;
	}
	private static void clearThreadLocal(){
		stackThreadLocal.remove();
	}
	
	/**
	 * 按TraceId计数计算采样
	 * @param trace
	 */
	private static void setSampleFlag(Trace trace){
		// Only a trace still at INIT_SAMPLE is decided here; a trace that already carries a flag
		// keeps it.
		if(trace.getSampleFlag() == TraceConstants.Sample.INIT_SAMPLE){
			// 通过TraceId计数计算采样
			int count = m_count.get();
			float sampleRatio  = -1f;
			// A ratio of zero or below leaves sampleRatio at -1, and then every trace is sampled.
			if (traceConfig.getRatio() > 0){
				sampleRatio = traceConfig.getRatio();
			}
			if(sampleRatio > 0){
				// Samples every n-th count, with n = ceil(1/ratio): ratio 0.25 gives n 4, so count
				// 8 samples and count 9 does not; ratio 0.3 also gives 4, and any ratio of 1 or
				// more gives n 1, so all are sampled.
				if(count % (Math.ceil(1f / sampleRatio)) == 0){
					trace.setSampleFlag(TraceConstants.Sample.NEED_SAMPLE);
				}else{
					trace.setSampleFlag(TraceConstants.Sample.NO_SAMPLE);
				}
			}else{
				trace.setSampleFlag(TraceConstants.Sample.NEED_SAMPLE);
			}
		}
	}
	
	private static void setTraceIdMap(Trace trace){
		// The counter rises only when an id is first seen, so several traces with the same id add
		// one count until finishTrace removes the id.
		if(!traceIdMap.containsKey(trace.getTraceId())){
			traceIdMap.put(trace.getTraceId(),"");
			m_count.incrementAndGet();
		}
	}
	
	private static void removeTraceIdMap(String traceId){
		if(StringUtils.isNotBlank(traceId)){
			traceIdMap.remove(traceId);
		}
	}
	
	private static void writeTrace(Trace trace){
		try {
			// Exceptions from the message service are printed and swallowed, so a failed write
			// does not throw into the caller.
			messageService.writeTraceMessage(trace);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登记TraceId，并采样
	 * @param trace
	 */
	public static void startTrace(Trace trace) {
		// The id is registered before sampling so the count that setSampleFlag reads includes a
		// new id, and the trace is pushed last so flushTrace and getTrace find it on top.
		if(traceConfig.isTraceEnabled()){
			// 采集开始时间
			trace.setStartTime(System.currentTimeMillis());
			// 放进TraceId容器
			setTraceIdMap(trace);
			// 设置采样率
			setSampleFlag(trace);
			//　存进ThreadLocal
			pushTrace(trace);
		}
	}
	
	/**
	 * 复制trace，继续trace调用链
	 * @param trace
	 * @param serviceName	
	 */
	public static void continueTrace(Trace trace, String serviceName){
		if(traceConfig.isTraceEnabled()){
			// Pushes a copy with a fresh start time; there is no id registration or sampling, so
			// the pushed trace keeps the sample flag that copy() gives it.
			trace = trace.copy();
			// A blank name becomes the previous name plus ".next", so "order" gives "order.next".
			if(StringUtils.isBlank(serviceName))
				serviceName = trace.getServiceName()+".next";
			trace.setServiceName(serviceName);
			trace.setStartTime(System.currentTimeMillis());
			pushTrace(trace);
		}
	}
	
	/**
	 * 设置完参数，然后写trace日志
	 * @param isSuccess
	 */
	public static void flushTrace(boolean isSuccess){
		if(traceConfig.isTraceEnabled()){
			// The top trace is popped even when it is not sampled, so each startTrace or
			// continueTrace is matched by one pop.
			Trace trace = popTrace();
			if(trace!=null){
				if(trace.getSampleFlag()==TraceConstants.Sample.NEED_SAMPLE){
					trace.setSuccess(isSuccess);
					long endTime = System.currentTimeMillis();
					trace.setEndTime(endTime);
					// An elapsed time set by the caller is kept; otherwise it is end minus start,
					// so start 1000 and end 1250 give 250 ms.
					if(trace.getElapsedTime()<=0){
						trace.setElapsedTime((int)(endTime - trace.getStartTime()));
					}
					writeTrace(trace);
				}
			}
		}
	}

	public static void finishTrace(boolean isSuccess){
		if(traceConfig.isDebugEnabled()){
			// With debug on, the call stack of each finishTrace call goes to standard output.
			Throwable t =new Throwable();
			StringWriter sw = new StringWriter();
			PrintWriter pw=new PrintWriter(sw);
			t.printStackTrace(pw);
			String stack = sw.toString();
			System.out.println("stack==========>" + stack);		
		}
		
		if(traceConfig.isTraceEnabled()){
			// Peeks rather than pops so the id can be removed before flushTrace pops and writes
			// this same trace.
			Trace trace = peekTrace();
			if(trace!=null){
				// Removing the id lets a later startTrace with the same id raise the sample
				// counter again.
				removeTraceIdMap(trace.getTraceId());
				flushTrace(isSuccess);
				if(traceConfig.isDebugEnabled())
	                System.out.println("[" + TraceUtils.getDateTime() + "]" + " [Log4x:finishTrace]"+"  write current Trace: " + trace.toString());
			}
			else{                     
                // Reached when no trace is open on this thread, such as a second finishTrace after
                // one startTrace; the message prints even with debug off.
                System.out.println("[" + TraceUtils.getDateTime() + "]" + " [Log4x:finishTrace]"+ " " + " [Error] finish Trace nothing, it is already finish ");
			}
		}
	}
	
	/**
	 * 写单条、独立Trace日志
	 * @param trace
	 */
	public static void logTrace(Trace trace){
		// The trace goes straight to the writer without being pushed or checked against its sample
		// flag, and its elapsed time stays as the caller set it.
		if(traceConfig.isTraceEnabled()){
			trace.setStartTime(System.currentTimeMillis());
			trace.setSuccess(true);
			trace.setCallType("Leaf");
			writeTrace(trace);
			if(traceConfig.isDebugEnabled())
				System.out.println("[" + TraceUtils.getDateTime() + "]" + " [Log4x:logTrace]"+"  log current single Trace: " + trace.toString());
		}
	}

	/**
	 * Removes only the stack; a saved trace or context stays on this thread.
	 */
	public static void clear(){
		clearThreadLocal();
	}
	
	/**
	 * 获取Trace
	 * @return
	 */
	public static Trace getTrace(){
		// 先读写入的开关，以降低性能影响
		if(!traceConfig.isTraceEnabled()){
			// With tracing off, the factory's null trace is returned and no thread state is
			// touched.
			Trace trace = MessageFactory.getInstance().createNullTrace();
			if(traceConfig.isDebugEnabled()){
				System.out.println( "[" + TraceUtils.getDateTime() + "]" + " [Log4x:getTrace]"+" "+" log4x trace is disabled, return null trace." );
			}
			return trace;
		}
		
		// 优先返回已保存的Trace
		if(traceThreadLocal.get() != null){
			// A saved trace takes priority over the stack and is used only once, since it is
			// removed before returning.
			Trace trace = traceThreadLocal.get();
			if(traceConfig.isDebugEnabled()){
				System.out.println("[" + TraceUtils.getDateTime() + "]" + " [Log4x:getTrace]"+"  get saved Trace: " + trace.toString());
			}
			traceThreadLocal.remove(); 
			return trace;
		}
		
		// The returned trace is not pushed; the caller must pass it to startTrace before it
		// becomes the stack top.
		Trace trace = peekTrace();
		if(trace == null){
			trace = MessageFactory.getInstance().createTrace();
			if(traceConfig.isDebugEnabled()){
				System.out.println("[" + TraceUtils.getDateTime() + "]" + " [Log4x:getTrace]"+"  create a new Trace: " + trace.toString());
			}
		}else {
			trace = trace.createSubTrace();
			if(traceConfig.isDebugEnabled()){
				System.out.println("[" + TraceUtils.getDateTime() + "]" + " [Log4x:getTrace]"+"  create a subTrace: " + trace.toString());
			}
		}
		
		return trace;
	}
	
	/**
	 * 获取当前正在处理的Trace
	 * @return
	 */
	public static Trace getCurrentTrace(){
		// Stays null when tracing is disabled or no trace is open, and the debug line then prints
		// "null".
		Trace trace =null;
		if(traceConfig.isTraceEnabled()){
			trace = peekTrace();
		}
		if(traceConfig.isDebugEnabled()){
    		System.out.println("[" + TraceUtils.getDateTime() + "]" + " [Log4x:getCurrentTrace]"+"  get current Trace: " + trace);
    	}
		return trace;
	}
	
	/**
	 * 保存当前正在处理的Trace,到另外一个ThreadLocal
	 * @param trace
	 */
	public static void _saveTrace(Trace trace){
		if(traceConfig.isTraceEnabled()){
			// Replaces any saved trace that getTrace has not yet taken.
			traceThreadLocal.set(trace);
			if(traceConfig.isDebugEnabled()){
				System.out.println("[" + TraceUtils.getDateTime() + "]" + " [Log4x:_saveTrace]"+"  use _traceContext and save transformed Trace: " + trace.toString());
			}
		}
	}
	
	public static void _saveTraceContext(String traceContext){
		if(traceConfig.isTraceEnabled()){
			contextThreadLocal.set(traceContext);
			if(traceConfig.isDebugEnabled()){
				System.out.println("[" + TraceUtils.getDateTime() + "]" + " [Log4x:_saveTraceContext]"+"  use _traceContext: " + traceContext);
			}
		}
	}
	
	public static String getTraceContext(){
		String traceContext = null;
		// Unlike _saveTraceContext, this read does not check the trace switch, so a context saved
		// before tracing was turned off is still returned once.
		if(contextThreadLocal.get() != null){
			traceContext = contextThreadLocal.get();
			if(traceConfig.isDebugEnabled()){
				System.out.println("[" + TraceUtils.getDateTime() + "]" + " [Log4x:getTraceContext]"+"  get saved TraceContext: " + traceContext);
			}
			contextThreadLocal.remove(); 
		}
		return traceContext;
	}
	
}
