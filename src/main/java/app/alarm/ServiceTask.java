package app.alarm;

import net.drabetia.FCMIntentService;

/**
 * Both modes call fetchPushRecords. It runs on whichever thread executes this task.
 */
public final class ServiceTask implements Runnable {
	public final int mode;
	public final FCMIntentService service;
	public final String phoneNumberEnc;
	
	public ServiceTask(FCMIntentService service, String phoneNumberEnc, int mode){
		this.mode = mode;
		this.service = service;
		this.phoneNumberEnc = phoneNumberEnc;
	}
	
	
	@Override
	public final void run() {
		switch(mode){
		case 0:
			FCMIntentService.loadPushArrivalTimes(service, phoneNumberEnc);
			break;
		default:
			FCMIntentService.loadPushArrivalTimes(service, phoneNumberEnc);
			break;
		}
	}	
}
