// Stands for Agora's RTM SDK (1.4.x API shape); this stand-in talks to the stub server's chat relay (stubs/server).
package io.agora.rtm;

/**
 * The answer of an asynchronous call, delivered on the main thread.
 */
public interface ResultCallback<T> {

    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
