package net;

import messages.Message;

/**
 * A message together with the id of the client that it comes from or goes to.
 * 
 * @param <T>
 *            The type of the id of a client.
 */
public class ClientMessage<T> {
  private final T id;
  private final Message message;

  /**
   * Creates an instance of the {@code ClientMessage} class.
   * 
   * @param id
   *            The id of the client.
   * @param message
   *            The message.
   */
  public ClientMessage(T id, Message message) {
    this.id = id;
    this.message = message;
  }

  /**
   * Gets the id of the client.
   * 
   * @return The id of the client.
   */
  public T getId() {
    return id;
  }

  /**
   * Gets the message.
   * 
   * @return The message.
   */
  public Message getMessage() {
    return message;
  }
}
