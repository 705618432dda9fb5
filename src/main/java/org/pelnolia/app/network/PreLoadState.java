/*
 * Four states. DONE_SUCCESS and DONE_FAIL both mean the request is finished.
 */
package org.pelnolia.app.network;

//	目前preload request執行的狀態
public enum PreLoadState {
	INIT,
	RETRY,
	DONE_SUCCESS,
	DONE_FAIL
}
