package net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import messages.Message;
import messages.MessageClose;

/**
 * Sends and receives Message objects as JSON text frames over a websocket. The client constructor
 * masks every frame it writes; the socket constructors leave masking off.
 */
public class WebsocketMessenger implements Messenger {
  private static final boolean printMessages = false;
  private static final SecureRandom random = new SecureRandom();
  private Socket socket;
  private BufferedReader reader;
  private FrameReader frameReader;
  private BufferedOutputStream out;
  protected boolean closed;
  private boolean handshakePerformed;
  private boolean masking; // A client masks every frame that it writes.
  @SuppressWarnings("unused")
  private String messageFragment; // The string of a partial message if a message
                                  // cannot be read into a complete message.

  /**
   * Creates an instance of the {@code WebsocketMessenger} class as a client: it
   * connects, sends the opening handshake and reads the server's response.
   * 
   * @param host
   *            The host for the socket to connect to.
   * @param port
   *            The port for the socket to connect to.
   * @throws IOException
   */
  public WebsocketMessenger(String host, int port) throws IOException {
    this(new Socket(host, port));
    // The handshake key is 16 random bytes sent Base64 encoded, as the protocol requires.
    byte[] key = new byte[16];
    random.nextBytes(key);
    String request = "GET / HTTP/1.1\r\nHost: " + host + ":" + port + "\r\nUpgrade: websocket\r\n"
        + "Connection: Upgrade\r\nSec-WebSocket-Key: " + Base64.getEncoder().encodeToString(key)
        + "\r\nSec-WebSocket-Version: 13\r\n\r\n";
    out.write(request.getBytes(Charset.forName("UTF-8")));
    out.flush();
    this.masking = true;
    try {
      this.handshakePerformed = readInHeader();
    } catch (NoSuchAlgorithmException e) {
      System.err.println(e);
      e.printStackTrace();
    }
  }

  /**
   * Creates an instance of the {@code WebsocketMessenger} class from an already
   * existing {@link Socket}. The websocket handshake header is read from the given
   * reader.
   * 
   * @param socket A client's socket.
   * @param reader The reader to read the handshake header from.
   * @throws IOException
   */
  public WebsocketMessenger(Socket socket, BufferedReader reader) throws IOException {
    this(socket);
    // Replaces the reader made by this(socket), since the given one may already hold buffered
    // bytes, including the request line.
    this.reader = reader;
  }

  /**
   * Creates an instance of the {@code WebsocketMessenger} class from an already
   * existing {@link Socket}.
   * 
   * @param socket A client's socket
   * @throws IOException
   */
  public WebsocketMessenger(Socket socket) throws IOException {
    this.socket = socket;
    BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
    this.reader = new BufferedReader(new InputStreamReader(in));
    this.frameReader = new FrameReader(in);
    this.out = new BufferedOutputStream(socket.getOutputStream());
    this.closed = (!socket.isBound() || socket.isClosed());
    this.handshakePerformed = false;
    this.messageFragment = new String();
  }

  @Override
  public boolean isClosed() {
    return closed;
  }

  @Override
  public Message read() {
    try {
      // readInHeader either returns true or throws, so the handshake is read once, on the first
      // call.
      while (!handshakePerformed) {
        handshakePerformed = readInHeader();
      }
      Message message = readInMessage();
      if (message != null) {
        return message;
      }
    } catch (SocketException se) {
      System.err.println(se);
      se.printStackTrace();
    } catch (CloseException ce) {
      // The close frame has already been answered
    } catch (Exception e) {
      System.err.println(e);
      e.printStackTrace();
    }
    // A close frame, an error or no parsed message all end here: the connection is closed and
    // MessageClose is returned, so read never returns null.
    close();
    return new MessageClose();
  }

  @Override
  public void write(Message message) {
    try {
      // Writes are dropped before the handshake and after the socket closes.
      if (socket.isClosed() || !handshakePerformed) {
        return;
      }
      WebsocketFrame frame = new WebsocketFrame();
      frame.setPayload(message.toJSON());
      byte[] bytes = mask(frame).toByteArray();
      out.write(bytes);
      out.flush();
    } catch (Exception e) {
      System.err.println(e);
      e.printStackTrace();
    }
  }

  @Override
  public void close() {
    try {
      // A close frame is sent only after a completed handshake; the socket is shut either way
      // unless already closed.
      if (!closed && handshakePerformed) {
        WebsocketFrame closeFrame = new WebsocketFrame(new byte[0], true, WebsocketFrame.kClose);
        out.write(mask(closeFrame).toByteArray());
        out.flush();
      }
    } catch (IOException e) {
      System.err.println(e);
      e.printStackTrace();
    } finally {
      if (!closed) {
        closeSocket();
      }
    }
  }

  private WebsocketFrame mask(WebsocketFrame frame) {
    if (masking) {
      frame.setMask(random.nextInt());
    }
    return frame;
  }

  private void closeSocket() {
    try {
      this.closed = true;
      socket.shutdownInput();
      socket.shutdownOutput();
      socket.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void recievedClose(WebsocketFrame frame) {
    try {
      // Rather than just closing, we reply to confirm we've closed.
      // This is to comply with the protocol.
      if (!closed) {
        WebsocketFrame replyFrame = new WebsocketFrame(new byte[0], true, WebsocketFrame.kClose);
        out.write(mask(replyFrame).toByteArray());
        out.flush();
      }
    } catch (IOException e) {
      System.err.println(e);
      e.printStackTrace();
    } finally {
      closeSocket();
    }
  }

  private boolean readInHeader() throws IOException, NoSuchAlgorithmException {
    String headerString = "";
    String line = reader.readLine();
    // Header lines run until the blank line that ends the HTTP header and are rejoined with CRLF.
    while (line != null && !line.equals("")) {
      headerString += line;
      headerString += "\r\n";
      line = reader.readLine();
    }
    // End of stream before that blank line means there is no complete handshake.
    if (line == null) {
      throw new EOFException();
    }
    WebsocketHeader header = new WebsocketHeader(headerString);
    String response = header.getResponse();
    if (response == null) {
      // No handshake response to send
      return true;
    }
    out.write(response.getBytes(Charset.forName("UTF-8")));
    out.flush();
    return true;
  }

  private Message readInMessage() throws IOException, SocketException, CloseException {
    List<WebsocketFrame> frames = new ArrayList<WebsocketFrame>();
    WebsocketFrame frame = null;
    // Control frames may arrive between fragments, so only a final data frame or the messenger
    // closing ends the loop; pings are answered with a pong echoing their payload.
    do {
      frame = frameReader.readFrame();
      if (frame.isCloseFrame()) {
        recievedClose(frame);
        throw new CloseException();
      } else if (frame.isPingFrame()) {
        // Respond with a pong
        WebsocketFrame pongFrame = new WebsocketFrame(frame.getPayloadAsByteArray(), true, WebsocketFrame.kPong);
        out.write(mask(pongFrame).toByteArray());
        out.flush();
      } else if (frame.isDataFrame()) {
        frames.add(frame);
      }
    } while (frame != null && (!frame.isFinal() || frame.isControlFrame()) && !this.isClosed());
    String messageString = "";
    // Fragments are joined in arrival order, so a message split across frames parses as one JSON
    // string.
    for (WebsocketFrame f : frames) {
      messageString += f.getPayloadAsString();
    }
    return Message.fromJSON(messageString);
  }

  /**
   * Thrown once a close frame has been answered, so read ends the connection without logging.
   */
  @SuppressWarnings("unused")
  private class CloseException extends Exception {
    /**
     * Constructs a new exception with {@code null} as its detail message.
     */
    public CloseException() {
      super();
    }

    /**
     * Constructs a new exception with the specified detail message.
     * 
     * @param message
     *            the detail message.
     */
    public CloseException(String message) {
      super(message);
    }

    /**
     * Constructs a new exception with the specified cause.
     * 
     * @param cause
     *            the cause.
     */
    public CloseException(Throwable cause) {
      super(cause);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     * 
     * @param message
     *            the detail message.
     * @param cause
     *            the cause.
     */
    public CloseException(String message, Throwable cause) {
      super(message, cause);
    }
  }
}
