package net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import messages.Message;
import messages.MessageClose;

/**
 * Carries messages over a plain TCP socket, one JSON message a line, both ways.
 */
public class TcpMessenger implements Messenger {
  private Socket socket;
  private BufferedReader reader;
  private OutputStream out;

  /**
   * Creates an instance of the {@code TcpMessenger} class.
   * 
   * @param socket
   *            The connected socket.
   * @throws IOException
   */
  public TcpMessenger(Socket socket) throws IOException {
    this(socket, new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
  }

  /**
   * Creates an instance of the {@code TcpMessenger} class that reads from a reader
   * already open on the socket.
   * 
   * @param socket
   *            The connected socket.
   * @param reader
   *            The reader to read the messages from.
   * @throws IOException
   */
  public TcpMessenger(Socket socket, BufferedReader reader) throws IOException {
    this.socket = socket;
    this.reader = reader;
    this.out = socket.getOutputStream();
  }

  @Override
  public Message read() {
    try {
      String line = reader.readLine();
      if (line != null) {
        return Message.fromJSON(line);
      }
    } catch (Exception e) {
      System.err.println(e);
      e.printStackTrace();
    }
    close();
    return new MessageClose();
  }

  @Override
  public void write(Message message) {
    try {
      out.write((message.toJSON() + "\n").getBytes(StandardCharsets.UTF_8));
      out.flush();
    } catch (IOException e) {
      System.err.println(e);
      e.printStackTrace();
    }
  }

  @Override
  public void close() {
    try {
      socket.close();
    } catch (IOException e) {
      System.err.println(e);
      e.printStackTrace();
    }
  }

  @Override
  public boolean isClosed() {
    return socket.isClosed();
  }
}
