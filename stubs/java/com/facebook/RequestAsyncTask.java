/* Stand-in for the Facebook Android SDK 3.x RequestAsyncTask: makes graph Requests off the main
 * thread and gives their callbacks the Responses on the main thread. */
package com.facebook;

import android.os.AsyncTask;

import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {
	private final RequestBatch requests;

	public RequestAsyncTask(Request... requests) {
		this(new RequestBatch(requests));
	}

	/**
	 * Package-private here; the SDK's RequestAsyncTask(RequestBatch) constructor is public.
	 */
	RequestAsyncTask(RequestBatch requests) {
		this.requests = requests;
	}

	@Override
	protected List<Response> doInBackground(Void... params) {
		return requests.executeAndWait();
	}

	@Override
	protected void onPostExecute(List<Response> responses) {
		requests.runCallbacks(responses);
	}
}
