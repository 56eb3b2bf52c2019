/*
 * Wraps a call that loads push arrival times for a service and row number so it can be queued as a
 * Runnable; every mode value makes the same call.
 */
package app.alarm;

import net.drabetia.FCMIntentService;

/**
 * Both modes call loadPushArrivalTimes. It runs on whichever thread executes this task.
 */
public final class ServiceTask implements Runnable {
	public final int mode;
	public final FCMIntentService service;
	public final String rownum;
	
	public ServiceTask(FCMIntentService service, String rownum, int mode){
		this.mode = mode;
		this.service = service;
		this.rownum = rownum;
	}
	
	
	@Override
	public final void run() {
		switch(mode){
		case 0:
			FCMIntentService.loadPushArrivalTimes(service, rownum);
			break;
		default:
			FCMIntentService.loadPushArrivalTimes(service, rownum);
			break;
		}
	}	
}
