/*
 * JVM performance snapshot message. The constructor tags the type Metric and fills host IP and app
 * name through Message.setup(); the memory sizes and the young and full GC descriptions are then
 * supplied by callers through the setters. toString writes every field, including the defaults 0
 * and null for any left unset, as a single JSON-like object.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.JSONUtils;

import java.io.Serializable;

/**
 * 性能监控信息
 *
 */
public class Metric extends Message implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Memory figures start at 0 and are stored as given; no unit conversion or range check happens
	 * in this class.
	 */
	private long freeMemSize;                 
    private long totalMemSize;              
    private long maxMemSize;
    private String fullGc;
    private String youngGc;
    
    public Metric() {
        super.setMsgType("Metric");
        super.setup();
    }

	public long getFreeMemSize() {
		return freeMemSize;
	}

	public void setFreeMemSize(long freeMemSize) {
		this.freeMemSize = freeMemSize;
	}

	public long getTotalMemSize() {
		return totalMemSize;
	}

	public void setTotalMemSize(long totalMemSize) {
		this.totalMemSize = totalMemSize;
	}

	public long getMaxMemSize() {
		return maxMemSize;
	}

	public void setMaxMemSize(long maxMemSize) {
		this.maxMemSize = maxMemSize;
	}

	public String getFullGc() {
		return fullGc;
	}

	public void setFullGc(String fullGc) {
		this.fullGc = fullGc;
	}

	/**
	 * The accessor pair uses the name YungGc while the field and the JSON key use youngGc; callers
	 * must go through getYungGc and setYungGc.
	 */
	public String getYungGc() {
		return youngGc;
	}

	public void setYungGc(String yungGc) {
		this.youngGc = yungGc;
	}
	
	/**
	 * Key order is fixed: the three memory sizes, youngGc, fullGc, hostIp, appName, msgTime.
	 * Unlike Message.toString, msgType is not written, so a reader cannot tell a Metric apart by a
	 * type key here.
	 */
	@Override
	public String toString() {
	    StringBuffer buffer = new StringBuffer("{");
	    buffer.append(JSONUtils.quote("freeMemSize")).append(':').append(JSONUtils.valueToString(getFreeMemSize())).append(",");
	    buffer.append(JSONUtils.quote("totalMemSize")).append(':').append(JSONUtils.valueToString(getTotalMemSize())).append(",");
	    buffer.append(JSONUtils.quote("maxMemSize")).append(':').append(JSONUtils.valueToString(getMaxMemSize())).append(",");
	    buffer.append(JSONUtils.quote("youngGc")).append(':').append(JSONUtils.valueToString(getYungGc())).append(",");
	    buffer.append(JSONUtils.quote("fullGc")).append(':').append(JSONUtils.valueToString(getFullGc())).append(",");
	    buffer.append(JSONUtils.quote("hostIp")).append(':').append(JSONUtils.valueToString(getHostIp())).append(",");
	    buffer.append(JSONUtils.quote("appName")).append(':').append(JSONUtils.valueToString(getAppName())).append(",");
		buffer.append(JSONUtils.quote("msgTime")).append(':').append(JSONUtils.valueToString(getMsgTime()));
	    buffer.append("}");
	    return buffer.toString();
	}
}
