// Stands for Agora's RTM SDK (1.4.x API shape); this stand-in talks to the stub server's chat relay (stubs/server).
package io.agora.rtm;

/**
 * Progress of a media upload or download; never reported by the relay.
 */
public class RtmMediaOperationProgress {
}
