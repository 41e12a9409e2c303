/*
 * Accepts TCP clients on one port, gives each an increasing integer id and its own Connection
 * thread, and sends every client's messages into one shared blocking queue that read() drains.
 * Each Connection looks at the client's first line to choose a websocket or plain-TCP messenger,
 * then hands reading and writing to it. A disconnect puts a MessageClose tagged with the client's
 * id on the same queue, so the consumer learns of it like any other message. run() accepts clients
 * until close() sets closed.
 */
package net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import messages.Message;
import messages.MessageClose;
import messages.MessageTcp;

/**
 * Implements a TCP server using a Java {@link ServerSocket}. Clients connect to the
 * server using websockets or plain TCP.
 */
public class Server implements MessengerServer<Integer>, Runnable {
  protected ServerSocket socket;
  protected Map<Integer, Connection> clients;
  /**
   * Written to by every Connection thread and read by read(); the blocking queue lets these
   * threads share it.
   */
  protected BlockingQueue<ClientMessage<Integer>> messages;
  protected boolean closed;
  /**
   * Next id to hand out; only the accept loop in run() uses it.
   */
  private Integer connectionId;

  /**
   * Creates an instance of TCP server.
   * 
   * @param port
   *            The port for the server socket to listen on.
   */
  public Server(Integer port) {
    try {
      this.socket = new ServerSocket(port);
      this.clients = new ConcurrentHashMap<Integer, Connection>();
      this.messages = new LinkedBlockingQueue<ClientMessage<Integer>>();
      // If the socket did not bind, run() never starts accepting.
      this.closed = !socket.isBound() || socket.isClosed();
      this.connectionId = 0;
    } catch (IOException e) {
      // The socket stays null here and closed is true, so run() exits at once.
      this.closed = true;
      System.err.println(e);
      e.printStackTrace();
    }
  }

  @Override
  public ClientMessage<Integer> read() {
    ClientMessage<Integer> input = null;
    try {
      // Blocks until any client queues a message; if interrupted, null is returned.
      input = messages.take();
    } catch (InterruptedException e) {
      System.err.println(e);
      e.printStackTrace();
    }
    return input;
  }

  @Override
  public void write(Message message, Integer id) {
    try {
      Connection connection = clients.get(id);
      // With no connection for this id, a MessageClose is queued in its name, so the reader treats
      // the client as gone.
      if (connection == null) {
        messages.put(new ClientMessage<Integer>(id, new MessageClose()));
      } else {
        connection.write(message);
      }
    } catch (InterruptedException e) {
      System.err.println(e);
      e.printStackTrace();
    }
  }

  @Override
  public void close() {
    for (Connection connection : clients.values()) {
      connection.close();
    }
    try {
      this.closed = true;
      // closed is set before the socket closes, so when the blocked accept() throws, the loop
      // stops instead of retrying.
      socket.close();
    } catch (IOException e) {
      System.err.println(e);
      e.printStackTrace();
    }
  }

  @Override
  public void closeClient(Integer id) {
    Connection connection = clients.get(id);
    if (connection != null) {
      connection.close();
    }
  }

  @Override
  public boolean isClosed() {
    return closed;
  }

  @Override
  public void run() {
    while (!closed) {
      try {
        // Ids go 0, 1, 2… in accept order.
        Connection client = new Connection(socket.accept(), connectionId, messages);
        // The client is registered before its thread starts, so write() can already find it.
        clients.put(connectionId, client);
        // Create and start the thread
        new Thread(client).start();
        connectionId++;
      } catch (IOException e) {
        System.err.println(e);
        e.printStackTrace();
      }
    }
  }

  /**
   * Reads one client on its own thread and tags each message with the client's id before queuing
   * it.
   */
  public class Connection implements Messenger, Runnable {
    private Messenger messenger;
    private Socket socket;
    private Integer connectionId;
    private BlockingQueue<ClientMessage<Integer>> messages;
    private BufferedReader reader;

    /**
     * Creates an instance of the {@code Connection} class.
     * 
     * @param socket
     *            The client's socket.
     * @param connectionId
     *            The id of the client's connection to the server.
     * @param messages
     *            The messages buffer for the game board to read the messages for
     *            all of the clients.
     */
    public Connection(Socket socket, Integer connectionId, BlockingQueue<ClientMessage<Integer>> messages) {
      try {
        this.messenger = null;
        this.socket = socket;
        this.connectionId = connectionId;
        this.messages = messages;
        this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      } catch (Exception e) {
        System.err.println(e);
        e.printStackTrace();
      }
    }

    /**
     * Until a messenger is chosen, each call only tries to detect the protocol and returns null.
     */
    @Override
    public Message read() {
      if (messenger != null) {
        return messenger.read();
      }
      try {
        // mark and reset rewind the reader after the peek, so the chosen messenger still reads the
        // first line itself.
        reader.mark(30);
        String line = reader.readLine();
        reader.reset();
        // A null line means the stream ended before any data.
        if (line == null) {
          close();
          return null;
        } else if (isWebsocketHeader(line)) {
          messenger = new WebsocketMessenger(socket, reader);
        } else {
          // Only a MessageTcp hello selects TCP; any other parsed message leaves messenger null.
          Message message = Message.fromJSON(line);
          if (message instanceof MessageTcp) {
            reader.readLine(); // The hello line is not a message for the board
            messenger = new TcpMessenger(socket, reader);
          }
        }
      } catch (Exception e) {
        System.err.println(e);
        e.printStackTrace();
      }
      if (messenger == null) {
        close(); // The first line was neither a websocket request nor a TCP hello
      }
      // Detection calls return null, which run() skips.
      return null;
    }

    private boolean isWebsocketHeader(String line) {
      return line.startsWith("GET");
    }

    @Override
    public void write(Message line) {
      if (messenger != null) {
        messenger.write(line);
      }
    }

    @Override
    public void close() {
      try {
        // The close notice is queued first, so the board hears of the disconnect whether or not
        // the socket close succeeds.
        messages.put(new ClientMessage<Integer>(connectionId, new MessageClose()));
        // Once chosen, the messenger closes the socket itself.
        if (messenger != null) {
          if (!messenger.isClosed()) {
            messenger.close();
          }
        } else {
          socket.close();
        }
      } catch (InterruptedException | IOException e) {
        System.err.println(e);
        e.printStackTrace();
      }
    }

    @Override
    public boolean isClosed() {
      if (messenger != null) {
        return messenger.isClosed();
      }
      return socket.isClosed();
    }

    @Override
    public void run() {
      // The loop ends when the socket or messenger reports closed; null reads are not queued.
      while (!isClosed()) {
        try {
          Message message = read();
          if (message == null) {
            continue;
          }
          ClientMessage<Integer> clientMessage = new ClientMessage<Integer>(connectionId, message);
          messages.put(clientMessage);
        } catch (InterruptedException e) {
          System.err.println(e);
          e.printStackTrace();
        }
      }
    }
  }
}
