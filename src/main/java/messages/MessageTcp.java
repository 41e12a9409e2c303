package messages;

/**
 * The first line a plain TCP client sends, to say that it speaks line-delimited JSON.
 */
public class MessageTcp extends Message {
}
