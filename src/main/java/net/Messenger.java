package net;

import messages.Message;

/**
 * One end of a connection that carries messages both ways.
 */
public interface Messenger {
  /**
   * Reads the next message, waiting for it.
   * 
   * @return The message; a {@link messages.MessageClose} once the connection has gone.
   */
  public Message read();

  /**
   * Sends a message.
   * 
   * @param message
   *            The message to send.
   */
  public void write(Message message);

  /**
   * Closes the connection.
   */
  public void close();

  /**
   * Gets if the connection is closed.
   * 
   * @return Whether the connection is closed.
   */
  public boolean isClosed();
}
