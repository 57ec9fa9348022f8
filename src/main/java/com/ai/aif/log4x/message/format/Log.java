/*
 * Business log message carrying free-text content plus string key/value attributes. Building one
 * tags it Log, fills host IP and app name through Message.setup(), and copies the current trace's
 * opId attribute from Log4xClient when there is one. toString renders host, app, every attribute,
 * content and msgTime as one flat JSON-like object, with attribute keys at the same level as the
 * fixed fields.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.util.JSONUtils;
import com.ai.aif.log4x.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 业务日志
 *
 */
public class Log extends Message {
	private static final long serialVersionUID = 1L;
	private String content;
	/**
	 * Owned by this log; getDataMap returns this live map, so entries a caller adds or removes
	 * show up in toString.
	 */
	private Map<String, String> attrMap = new HashMap<String, String>();
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public Map<String, String> getDataMap() {
        return attrMap;
    }

    public void addData(String key, String value) {
        this.getDataMap().put(key, value);
    }

    public String getData(String key) {
        return this.getDataMap().get(key);
    }

	public Log() {
		this.setup();
	}
	
    /**
     * Attribute values pass through StringUtils.toUTF8 before quoting and are written between
     * appName and content in HashMap iteration order, so their order is not fixed.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("{");
        buffer.append(JSONUtils.quote("hostIp")).append(':').append(JSONUtils.valueToString(getHostIp())).append(",");
        buffer.append(JSONUtils.quote("appName")).append(':').append(JSONUtils.valueToString(getAppName())).append(",");
        if (null != this.getDataMap()) {
        	Iterator<String> iterator = this.getDataMap().keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                buffer.append(JSONUtils.quote(key)).append(':')
                      .append(JSONUtils.valueToString(StringUtils.toUTF8(this.getDataMap().get(key))))
                      .append(",");
                
            }
        }
        buffer.append(JSONUtils.quote("content")).append(':').append(JSONUtils.valueToString(getContent())).append(",");
    	// msgTime stays 0 unless a caller sets it, since neither this class nor Message.setup
    	// assigns it.
    	buffer.append(JSONUtils.quote("msgTime")).append(':').append(JSONUtils.valueToString(getMsgTime()));
        buffer.append("}");
        return buffer.toString();
    }   
    
    public void setup() {
    	super.setMsgType("Log");
        super.setup();
        // opId is copied only when a current trace exists and holds that key, so a log written
        // outside any trace carries no opId.
        if (Log4xClient.getInstance().getCurrentTrace() != null && Log4xClient.getInstance().getCurrentTrace().getData("opId") != null) {
        	this.addData("opId",Log4xClient.getInstance().getCurrentTrace().getData("opId"));
        }
    }
}
