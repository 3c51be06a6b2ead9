/* Stand-in for the Facebook Android SDK 3.x RequestBatch: graph Requests made together. Each request's
 * callback gets its own Response, in order, and then the batch callbacks run. */
package com.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RequestBatch {
	private final List<Request> requests;
	private final List<Callback> callbacks = new ArrayList<Callback>();

	public RequestBatch(Request... requests) {
		this.requests = Arrays.asList(requests);
	}

	public void addCallback(Callback callback) {
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	public final RequestAsyncTask executeAsync() {
		RequestAsyncTask task = new RequestAsyncTask(this);
		task.execute();
		return task;
	}

	/**
	 * Package-private here and runs no callbacks; the SDK's public executeAndWait runs them
	 * itself, while here runCallbacks does so separately.
	 */
	List<Response> executeAndWait() {
		List<Response> responses = new ArrayList<Response>();
		for (Request request : requests)
			responses.add(request.execute());
		return responses;
	}

	void runCallbacks(List<Response> responses) {
		for (int i = 0; i < requests.size(); i++) {
			Request.Callback callback = requests.get(i).getCallback();
			if (callback != null)
				callback.onCompleted(responses.get(i));
		}
		for (Callback callback : callbacks)
			callback.onBatchCompleted(this);
	}

	public interface Callback {
		void onBatchCompleted(RequestBatch batch);
	}
}
