package messages;

/**
 * Tells that a client has gone, or is to go.
 */
public class MessageClose extends Message {
}
