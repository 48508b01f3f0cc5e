/*
 * Event types posted on the shared EventDispatcher; OnDeleted carries the package name of a
 * removed app, and the others carry no data.
 */
package com.selroto.wearappmanager;

public interface MobileEvent {
	public static class OnClickSync {}
	public static class OnClickSyncStarted {}
	public static class OnClickSyncFinished {}
	public static class OnDeleted {
		String packageName;
		public OnDeleted(String packageName) {
			this.packageName = packageName;
		} 
	} 
	public static class ClearDataEvent {}
}
