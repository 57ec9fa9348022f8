/*
 * Call-chain span message. Its trace ID, own ID and sample flag live inside a TraceContext, and
 * parent ID, service details, timing, outcome flags and string attributes sit alongside. The
 * constructor starts a new chain with new UUIDs, the initial sample flag and the configured probe
 * type. A freshly built trace can adopt an upstream context through transToSubTrace, from either a
 * TraceContext or its "traceId.id.sampleFlag" string. copy and createSubTrace return traces marked
 * old, which ignore that call, and createSubTrace links the child to its parent by ID and raises
 * the chain depth by one.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.util.JSONUtils;
import com.ai.aif.log4x.util.StringUtils;
import com.ai.aif.log4x.util.TraceConstants;
import com.ai.aif.log4x.util.UUIDFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 调用链信息
 *
 */
public class Trace extends Message implements Serializable {
	private static final long serialVersionUID = 1L;

	private String probeType;
	private String parentId;
	private String bizid;
	private String serviceName;
	private String callType;
	/**
	 * True until createSubTrace marks a child as not main; toString writes mainService and
	 * crossService only when they are true.
	 */
	private boolean mainService = true;
	private boolean crossService = false;
	private long startTime;
	private int elapsedTime;
	private long endTime;
	private boolean success;
	/**
	 * True only for a trace made by the constructor and not yet aged; copy() clears it on its
	 * result, and transToSubTrace returns early on any trace where it is false.
	 */
	private boolean newFlag = true;
	/**
	 * Chain depth, starting at 1 for a root. copy carries it over and createSubTrace adds 1, so a
	 * root's child has 2 and its grandchild 3.
	 */
	private AtomicInteger chainSize = new AtomicInteger(1);
	private Map<String, String> attrMap = new HashMap<String, String>();
	/**
	 * Holds traceId, id and sampleFlag instead of plain fields, so getTraceContext exposes exactly
	 * what must be propagated to a callee.
	 */
	private TraceContext traceContext = new TraceContext();
	
	/**
	 * Every construction draws two new UUIDs, one for the trace and one for this span, so a bare
	 * new Trace is the root of its own chain until a context is adopted.
	 */
	public Trace() {
	    super.setMsgType("Trace");
		this.setTraceId(UUIDFactory.createUUID());
		this.setId(UUIDFactory.createUUID());
		this.setSampleFlag(TraceConstants.Sample.INIT_SAMPLE);
		// A null configured probe type leaves probeType null.
		if (ConfigManager.getInstance().getTraceConfig().getProbeType() != null) {
		    this.setProbeType(ConfigManager.getInstance().getTraceConfig().getProbeType());
		}
        super.setup();
	}
	
	public void setProbeType(String probeType) {
		this.probeType = probeType;	
	}

	public String getProbeType() {
		return probeType;
	}

	public void setTraceId(String traceId) {
		this.getTraceContext().setTraceId(traceId);
	}

	public String getTraceId() {
		return this.getTraceContext().getTraceId();
	}

	public void setId(String id) {
		this.getTraceContext().setId(id);
	}

	public String getId() {
		return this.getTraceContext().getId();
	}
	
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	public String getParentId() {
		return parentId;
	}
	
	public void setBizid(String bizid) {
		this.bizid = bizid;
	}
	
	public String getBizid() {
		return bizid;
	}
	
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
	public String getServiceName() {
		return serviceName;
	}
	
	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}
	
	public boolean isMainService() {
		return mainService;
	}

	public void setMainService(boolean mainService) {
		this.mainService = mainService;
	}

	public boolean isCrossService() {
		return crossService;
	}

	public void setCrossService(boolean crossService) {
		this.crossService = crossService;
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	
	public int getElapsedTime() {
		return elapsedTime;
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public boolean isSuccess() {
		return success;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * The flag is kept in the TraceContext, so it travels with getTraceContext and appears in
	 * TraceContext.toString.
	 */
	public int getSampleFlag() {
        return this.getTraceContext().getSampleFlag();
    }

    public void setSampleFlag(int sampleFlag) {
        this.getTraceContext().setSampleFlag(sampleFlag);
    }

	/**
	 * Live map: entries changed by callers are seen by toString, copy and createSubTrace.
	 */
	public Map<String, String> getDataMap() {
		return attrMap;
	}
	public void addData(String key, String value) {
		getDataMap().put(key, value);
	}
	public String getData(String key) {
		return getDataMap().get(key);
	}
	
	/**
	 * Copies the three values into this trace's own context object instead of keeping the
	 * argument, so later changes to the argument do not reach this trace; null is ignored. Unlike
	 * transToSubTrace, the incoming id replaces this trace's own id.
	 */
	public void setTraceContext(TraceContext traceContext) {
	    if (null != traceContext) {
	        this.setTraceId(traceContext.getTraceId());
	        this.setId(traceContext.getId());
	        this.setSampleFlag(traceContext.getSampleFlag());
	    }
    }
	
	public TraceContext getTraceContext() {
	    return traceContext;
	}
	
	private void growOld() {
        this.newFlag = false;
    }
    
	private boolean isNew() {
        return this.newFlag;
    }
    
    private boolean isOld() {
        return !this.isNew();
    }
    
    private void incrementChainSize() {
        this.chainSize.incrementAndGet();
    }

    private void setChainSize(int chainSize) {
        this.chainSize.set(chainSize);
    }
    
    public int getChainSize() {
        return this.chainSize.get();
    }
    
    /**
     * The incoming id becomes this trace's parentId while its own id is kept. Example: context
     * (T1, A, 1) applied to a new trace with id B gives traceId T1, id B, parentId A, sampleFlag
     * 1.
     */
    public void transToSubTrace(TraceContext traceContext) {
            if (this.isOld()) {
            return;
        }
        if (null != traceContext) {
            this.setTraceId(traceContext.getTraceId());
            this.setParentId(traceContext.getId());
            this.setSampleFlag(traceContext.getSampleFlag());
        }
    }
    
    /**
     * Parses the "traceId.parentId.sampleFlag" form that TraceContext.toString writes. Example:
     * "T1.A.1" sets traceId T1, parentId A and flag 1; "T1.A.x" sets NO_SAMPLE; a blank string, or
     * one that does not split into exactly three parts, changes nothing.
     */
    public void transToSubTrace(String contextString) {
        if (this.isOld()) {
            return;
        }
        if (StringUtils.isNotBlank(contextString)) {
            String[] values = StringUtils.split(contextString, ".");
            if (values.length == 3) {
                this.setTraceId(values[0]);
                this.setParentId(values[1]);
                if(StringUtils.isInteger(values[2])){
                	this.setSampleFlag(Integer.parseInt(values[2]));
                }else{
                	this.setSampleFlag(TraceConstants.Sample.NO_SAMPLE);
                }
            }
        }
    }
    
	/**
	 * Copies identity and descriptive fields, but not id, startTime, elapsedTime, endTime or
	 * msgTime. The copy therefore keeps the new id its own constructor drew and starts with zero
	 * times. Attributes are copied entry by entry into the copy's own map, so later puts on either
	 * side do not affect the other.
	 */
	public Trace copy() {
		Trace cloneTrace = new Trace();
		cloneTrace.setAppName(this.getAppName());
		cloneTrace.setBizid(this.getBizid());
		cloneTrace.setHostIp(this.getHostIp());
		cloneTrace.setProbeType(this.getProbeType());
		cloneTrace.setServiceName(this.getServiceName());
		cloneTrace.setMainService(this.isMainService());
		cloneTrace.setCrossService(this.isCrossService());
		cloneTrace.setSuccess(this.isSuccess());
		cloneTrace.setTraceId(this.getTraceId());
		cloneTrace.setParentId(this.getParentId());
		cloneTrace.setSampleFlag(this.getSampleFlag());
		// Marking the copy old makes a later transToSubTrace on it return early, leaving the
		// traceId and parentId it inherited.
		cloneTrace.growOld();
		cloneTrace.setChainSize(this.getChainSize());
		cloneTrace.setCallType(this.getCallType());
		if (null != this.getDataMap()) {
			Iterator<String> iterator = this.getDataMap().keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				cloneTrace.addData(key, this.getDataMap().get(key));
			}
		}
		return cloneTrace;
	}
	
    /**
     * Example: a parent with traceId T, id P and chain size 1 gives a child with traceId T, a new
     * id C, parentId P, mainService false and chain size 2.
     */
    public Trace createSubTrace() {
        Trace subTrace = this.copy();
        subTrace.setParentId(this.getId());
        subTrace.setMainService(false);
        subTrace.incrementChainSize();
        return subTrace;
    }
	
    /**
     * appName, serviceName, callType and attribute values pass through StringUtils.toUTF8;
     * attributes come between bizid and startTime in HashMap order. The sample flag, chainSize and
     * msgType are not written.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("{");
        sb.append(JSONUtils.quote("traceId")).append(':').append(JSONUtils.valueToString(getTraceId())).append(",");
        sb.append(JSONUtils.quote("id")).append(':').append(JSONUtils.valueToString(getId())).append(",");
        sb.append(JSONUtils.quote("parentId")).append(':').append(JSONUtils.valueToString(getParentId())).append(",");
        sb.append(JSONUtils.quote("probeType")).append(':').append(JSONUtils.valueToString(getProbeType())).append(",");
        sb.append(JSONUtils.quote("hostIp")).append(':').append(JSONUtils.valueToString(getHostIp())).append(",");
        sb.append(JSONUtils.quote("appName")).append(':').append(JSONUtils.valueToString(StringUtils.toUTF8(getAppName()))).append(",");
        sb.append(JSONUtils.quote("serviceName")).append(':').append(JSONUtils.valueToString(StringUtils.toUTF8(getServiceName()))).append(",");
        sb.append(JSONUtils.quote("callType")).append(':').append(JSONUtils.valueToString(StringUtils.toUTF8(getCallType()))).append(",");
        if (isMainService()) {
        	sb.append(JSONUtils.quote("mainService")).append(':').append(JSONUtils.valueToString(isMainService())).append(",");
        }
        if (isCrossService()) {
        	sb.append(JSONUtils.quote("crossService")).append(':').append(JSONUtils.valueToString(isCrossService())).append(",");
        }
        sb.append(JSONUtils.quote("bizid")).append(':').append(JSONUtils.valueToString(getBizid())).append(",");
        if (null != this.getDataMap()) {
        	Iterator<String> iterator = this.getDataMap().keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                sb.append(JSONUtils.quote(key)).append(':')
                .append(JSONUtils.valueToString(StringUtils.toUTF8(this.getDataMap().get(key)))).append(",");
                
            }
        }
        sb.append(JSONUtils.quote("startTime")).append(':').append(JSONUtils.valueToString(getStartTime())).append(",");
        sb.append(JSONUtils.quote("elapsedTime")).append(':').append(JSONUtils.valueToString(getElapsedTime())).append(",");
        sb.append(JSONUtils.quote("endTime")).append(':').append(JSONUtils.valueToString(getEndTime())).append(",");
        sb.append(JSONUtils.quote("msgTime")).append(':').append(JSONUtils.valueToString(getMsgTime())).append(",");
        sb.append(JSONUtils.quote("success")).append(':').append(JSONUtils.valueToString(isSuccess()));
        sb.append("}");
        return sb.toString();
    }    
}
