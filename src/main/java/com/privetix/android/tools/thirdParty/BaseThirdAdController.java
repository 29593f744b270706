/*
 * Holds one ad provider's task progress and display status, filled from server JSON and clamped by
 * updateState.
 */
package com.privetix.android.tools.thirdParty;

import org.json.JSONObject;

public class BaseThirdAdController {

	public String adname,name="";
	public int finishedTasks=0, totalTasks=0;
	public int taskViewRank=2, status=1, sort=0;
	
	/**
	 * status 0 不显示 ； 1: 可点击 但不显示 完成任务 需求的个数； 2: 进度条达到最大， 文字显示 完成情况
	 * 
	 */
	public void setTaskLimitationAndState(JSONObject json) {
		if(null == json)
			return ;
		// Absent or null keys become "", 0, 0 and a single space, so a missing status means 0.
		name = json.isNull("name")? "":json.optString("name");
		totalTasks = json.isNull("task") ? 0 : json.optInt("task");
		status = json.isNull("status") ? 0 : json.optInt("status");
		adname = json.isNull("adname") ? " ":json.optString("adname");
	}
	
	public void updateState() {
		if(status == 0)
			return;
		// Negative counts reset both to 0; otherwise finished 5 of total 3 becomes 3 of 3. Either
		// path sets status 2.
		if(finishedTasks < 0 || totalTasks < 0) {
			finishedTasks = 0;
			totalTasks = 0;
			status = 2;
		}else if(finishedTasks >= totalTasks) {
			finishedTasks = totalTasks;
			status = 2;
		}
	}
	
}
