package net;

import messages.Message;

/**
 * A server that carries messages between the game board and its clients.
 * 
 * @param <T>
 *            The type of the id of a client.
 */
public interface MessengerServer<T> {
  /**
   * Reads the next message of any client, waiting for it.
   * 
   * @return The message with the id of the client that sent it.
   */
  public ClientMessage<T> read();

  /**
   * Sends a message to a client.
   * 
   * @param message
   *            The message to send.
   * @param id
   *            The id of the client.
   */
  public void write(Message message, T id);

  /**
   * Closes the server and all of its clients.
   */
  public void close();

  /**
   * Closes the connection of one client.
   * 
   * @param id
   *            The id of the client.
   */
  public void closeClient(T id);

  /**
   * Gets if the server is closed.
   * 
   * @return Whether the server is closed.
   */
  public boolean isClosed();
}
