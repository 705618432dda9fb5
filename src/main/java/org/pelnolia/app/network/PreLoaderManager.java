/*
 * Keeps a process-wide registry of AbstractRequest objects keyed by an integer reference id, so
 * requests can be registered early and run, queried or re-parameterised later by id. A request
 * must be added before executeRequest, getResult, getIntentAction or updateParams, because those
 * use the lookup result directly.
 */
package org.pelnolia.app.network;

import android.content.Context;

import androidx.collection.ArrayMap;

import java.io.UnsupportedEncodingException;

import org.pelnolia.app.network.api.AbstractRequest;

public class PreLoaderManager {

	private static final String TAG = PreLoaderManager.class.getName();
	
	private ArrayMap<Integer,AbstractRequest> asyncTaskLoaders;
	private Context context;
	private static PreLoaderManager instance;
	
	private PreLoaderManager(Context context) {
		this.context = context;
		asyncTaskLoaders = new ArrayMap<Integer,AbstractRequest>();
	}
	
	/**
	 * This is not synchronized, and only the first caller's context is kept.
	 */
	public static final PreLoaderManager getInstance(Context context) {
		if (instance == null) {
			instance = new PreLoaderManager(context);
		}
		return instance;
	}
		
	public boolean isRequestExist(int referenceId) {
		return asyncTaskLoaders.containsKey(referenceId);
	}
	
	public void addRequest(int referenceId, AbstractRequest request) {
		// Reusing an id replaces the earlier request without stopping it.
		asyncTaskLoaders.put(referenceId, request);
	}

    public void executeRequest(int referenceId) throws UnsupportedEncodingException {
        asyncTaskLoaders.get(referenceId).execute();
    }
	
	public void getResult(int referenceId) {
		AbstractRequest request = asyncTaskLoaders.get(referenceId);
		Object object = request.getResult();
		// A null result is not an UnknownExceptionResult, so it still triggers the broadcast.
		if (!(object instanceof AbstractRequest.UnknownExceptionResult)) {
			request.sendResultReceivedBroadcast();
		}
	}

	public void clearAllRequestResult() {
		// Requests stay registered, so isRequestExist keeps returning true and they can be
		// executed again.
		for (AbstractRequest request : asyncTaskLoaders.values()) {
			request.stopExecution();
            request.clearResult();
		}
	}
	
	public String getIntentAction(int referenceId) {
		return asyncTaskLoaders.get(referenceId).getIntentAction();
	}
	
	public void updateParams(int referenceId,ArrayMap<String,String> params) {
		asyncTaskLoaders.get(referenceId).updateParams(params);
	}
}
