/* Stand-in for the IabResult class of the in-app billing v3 helper classes (package com.fennenex.iab):
 * the outcome of a billing call, a response code with a message. */
package com.fennenex.iab;

public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		if (message == null || message.trim().length() == 0) {
			mMessage = IabHelper.getResponseDesc(response);
		}
		else {
			mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mMessage;
	}
}
