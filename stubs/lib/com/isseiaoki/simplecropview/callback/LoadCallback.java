// Stand-in for SimpleCropView's com.isseiaoki.simplecropview.callback.LoadCallback.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
