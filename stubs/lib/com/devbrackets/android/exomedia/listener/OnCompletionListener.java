// Stand-in for ExoMedia's com.devbrackets.android.exomedia.listener.OnCompletionListener.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
