/*
 * Base for the message types: holds the type tag, host IP, application name and message time
 * shared by Trace, Log and Metric. Subclasses set their own type string and call setup() to fill
 * host and app name from TraceUtils; matchType compares the type tag, and the base toString emits
 * only that tag.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.JSONUtils;
import com.ai.aif.log4x.util.TraceUtils;

import java.io.Serializable;

/**
 * 所有消息对象的基类。
 *
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;
	private String msgType ="Message";
    private String hostIp;
    private String appName;
    /**
     * Left at 0 by every constructor shown; only setMsgTime changes it.
     */
    private long msgTime;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getHostIp() {
        return hostIp;
    }

    public void setHostIp(String hostIp) {
        this.hostIp = hostIp;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * Null-safe comparison: a null type matches only a null argument, so new
     * Message().matchType("Message") is true and matchType(null) is false.
     */
    public boolean matchType(String msgType) {
        return getMsgType() == null ? msgType == null : getMsgType().equals(msgType);
    }
    
    public String toString() {
    	StringBuffer sb = new StringBuffer("{");
        sb.append(JSONUtils.quote("msgType")).append(':').append(JSONUtils.valueToString(getMsgType()));
        sb.append('}');
        return sb.toString();
    }
    
    /**
     * Reads host IP and server name at call time, so each message records the values in effect
     * when it was set up.
     */
    public void setup() {
    	this.setHostIp(TraceUtils.getHostIp());
        this.setAppName(TraceUtils.getCurrServerName());
    }
}
