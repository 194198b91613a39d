/*
 * Holds the outcome of one API call for user listeners: the success flag, the server event id and
 * the message. toString joins them as status, message and event id, separated by spaces.
 */
package com.norbetia.yupiplay.api;

public class YPResponse {

	private boolean success;
	private String eventId;
	private String message;

	public YPResponse(boolean success, String eventId, String message) {
		this.success = success;
		this.eventId = eventId;
		this.message = message;
	}

    	public boolean getStatus() {
        	return this.success;
    	}
    	
    	public String getMessage() {
    		return this.message;
    	}
    	
    	public String getEventId() {
    		return this.eventId;
    	}
    	
    	public String toString() {
    		return String.valueOf(this.getStatus()) + " " + this.getMessage() + " " + this.getEventId();
    	}

}
