// Stand-in for the in-app billing result (see IabHelper): a response code, 0 for success.
package com.teldarix.learn_to_draw.utils.billing;

public class IabResult {

    private int response;

    public IabResult(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public boolean isFailure() {
        return response != 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + response;
    }
}
