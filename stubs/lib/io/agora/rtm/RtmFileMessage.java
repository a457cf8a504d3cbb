// Stands for Agora's RTM SDK (1.4.x API shape); this stand-in talks to the stub server's chat relay (stubs/server).
package io.agora.rtm;

/**
 * A file message; the relay carries none, it only appears in listener signatures.
 */
public class RtmFileMessage {
}
