/*
 * Carries the three values that identify a span across a call boundary: trace ID, span ID and
 * sample flag. toString joins them with FIELD_SEPARATOR, so traceId T1, id A and flag 1 give
 * "T1.A.1", the form that Trace.transToSubTrace(String) splits back into three parts.
 */
package com.ai.aif.log4x.message.format;

import java.io.Serializable;

/**
 * 调用链上下文
 *
 */
public class TraceContext implements Serializable {
    private static final long serialVersionUID = 1L;
    private String traceId;
    private String id;
    private int sampleFlag;
    static final String FIELD_SEPARATOR = ".";
    
    public String getTraceId() {
        return traceId;
    }
    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public int getSampleFlag() {
        return sampleFlag;
    }
    public void setSampleFlag(int sampleFlag) {
        this.sampleFlag = sampleFlag;
    }  
    
    public String toString() {
          StringBuffer buf = new StringBuffer();
          // A null ID is appended as the text null, so the joined string still has three parts.
          buf.append(traceId).append(FIELD_SEPARATOR).append(id).append(FIELD_SEPARATOR).append(sampleFlag);
          return buf.toString();
    }
}
