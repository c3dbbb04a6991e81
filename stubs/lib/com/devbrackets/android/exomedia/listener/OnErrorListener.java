// Stand-in for ExoMedia's com.devbrackets.android.exomedia.listener.OnErrorListener.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    /** Returns true if the error was handled. */
    boolean onError(Exception e);
}
