/*
 * Null-object Trace for cases where no real trace should be recorded: every chain setter is a
 * no-op and every getter returns null, 0, false or NO_SAMPLE, so callers can use it without null
 * checks. The Trace constructor still runs first, but its calls to setTraceId, setId,
 * setSampleFlag and setProbeType dispatch to the empty overrides here, so only host IP and app
 * name from setup() are stored. copy and createSubTrace return new NullTrace objects, keeping the
 * chain empty all the way down.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.JSONUtils;
import com.ai.aif.log4x.util.TraceConstants;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Trace的空占位对象，调用链相关字段的写入均被忽略，读取返回空值。
 *
 */
public class NullTrace extends Trace implements Serializable {
    /**
     * Runs after the Trace constructor has set the tag Trace and replaces it, so
     * matchType("NullTrace") can tell the two apart.
     */
    public NullTrace() {
        super.setMsgType("NullTrace");
    }

    public void setProbeType(String probeType) {
        
    }

    public String getProbeType() {
        return null;
    }

    public void setTraceId(String traceId) {
        
    }

    public String getTraceId() {
        return null;
    }

    public void setId(String id) {
        
    }

    public String getId() {
        return null;
    }

    public void setParentId(String parentId) {
        
    }

    public String getParentId() {
        return null;
    }

    public void setBizid(String bizid) {
        
    }

    public String getBizid() {
        return null;
    }

    public void setServiceName(String serviceName) {
        
    }

    public String getServiceName() {
        return null;
    }

	public String getCallType() {
		return null;
	}
	
	public void setCallType(String callType) {

	}

	public boolean isMainService() {
		return false;
	}

	public void setMainService(boolean mainService) {

	}

	public boolean isCrossService() {
		return false;
	}

	public void setCrossService(boolean crossService) {
		
	}
	
	public void setStartTime(long startTime) {
        
    }

    public long getStartTime() {
        return 0;
    }

    public void setElapsedTime(int elapsedTime) {
        
    }

    public int getElapsedTime() {
        return 0;
    }

    public void setEndTime(long endTime) {
        
    }

    public long getEndTime() {
        return 0;
    }

    public void setSuccess(boolean success) {
       
    }

    public boolean isSuccess() {
        return false;
    }

    /**
     * Always reports NO_SAMPLE from TraceConstants, whatever flag a caller tried to set.
     */
    public int getSampleFlag() {
        return TraceConstants.Sample.NO_SAMPLE;
    }

    public void setSampleFlag(int sampleFlag) {
        
    }

    /**
     * Returns a new empty map on every call, so entries put into it are dropped and never reach
     * toString or copy.
     */
    public Map<String, String> getDataMap() {
        return new HashMap<String, String>(0);
    }

    public void addData(String key, String value) {
        
    }

    public String getData(String key) {
        return null;
    }
    
    public void setTraceContext(TraceContext traceContext) {
        
    }
    
	public int getChainSize() {
	    return 0;
	}
	
    public void transToSubTrace(TraceContext traceContext) {
        
    }
    
    public void transToSubTrace(String contextString) {
        
    }
	
	/**
	 * Builds a new NullTrace instead of copying fields, since there is no chain state to carry;
	 * the covariant return type keeps callers typed as NullTrace.
	 */
	public NullTrace copy() {
	    return new NullTrace();
	}
    
    public NullTrace createSubTrace() {
        return this.copy();
    }
    
    /**
     * Writes only msgType, as Message.toString does, so the host and app name filled by setup are
     * not emitted.
     */
    public String toString() {
    	 StringBuffer sb = new StringBuffer("{");
         sb.append(JSONUtils.quote("msgType")).append(':').append(JSONUtils.valueToString(getMsgType()));
         sb.append('}');
         return sb.toString();
    }    
}
