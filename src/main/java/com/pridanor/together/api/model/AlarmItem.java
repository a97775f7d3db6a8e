/*
 * Holds one alarm entry mapped from API fields by @ApiField names, keeping the raw hhmm time
 * string next to an hh:mm display copy that parseRanges derives from it.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

public class AlarmItem implements Serializable {

      
	//索引
	@ApiField(name = "id")
    private long   id;
    
	// 是否开启
	@ApiField(name = "onoff")
    private int   onoff;
    
	@ApiField(name = "sign")
	private int sign; 
	
	
    private String timeValue ="00:00";
	
	// 闹钟时间,hhmm
	@ApiField(name = "time")
    private  String time ="0000";	
	
	    
	@ApiField(name = "schedule")
	private int   schedule=31;
	
	@ApiField(name = "label")
	private  String label="起床";
	
	
	

	public long getId() {
		return id;
	}


	public String getLabel() {
		return label;
	}


	public int getOnoff() {
		return onoff;
	}


	public int getSchedule() {
		return schedule;
	}


	public int getSign() {
		return sign;
	}


	public String getTime() {
		return time;
	}


	public String getTimeValue() {
		return timeValue;
	}


    /**
     * Inserts a colon after the first two characters, e.g. "0730" becomes "07:30"; a time shorter
     * than four characters, such as "730", is first reset to "0000", giving "00:00".
     */
    public void parseRanges() {
		if(time.length()<4){
			time = "0000";
		}
		timeValue = time.substring(0,2)+":"+time.substring(2);
	}
	

	public void setId(long id) {
		this.id = id;
	}


	public void setLabel(String label) {
		this.label = label;
	}


	public void setOnoff(int onoff) {
		this.onoff = onoff;
	}


	public void setSchedule(int schedule) {
		this.schedule = schedule;
	}


	public void setSign(int sign) {
		this.sign = sign;
	}


	public void setTime(String time) {
		this.time = time;
	}


	public void setTimeValue(String timeValue) {
		this.timeValue = timeValue;
	}


	
	

}
