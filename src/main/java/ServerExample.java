import messages.MessageClose;
import net.ClientMessage;
import net.Server;

/**
 * An example start of the {@link Server}: it listens on the port given as the first
 * argument, prints every client's message as {@code <id>: <json>} and writes it back
 * to that client, except a {@link MessageClose}, which is only printed.
 */
public class ServerExample {
  /**
   * Starts the example.
   * 
   * @param args
   *            The port to listen on.
   */
  public static void main(String[] args) {
    Server server = new Server(Integer.parseInt(args[0]));
    new Thread(server).start();
    while (true) {
      ClientMessage<Integer> message = server.read();
      System.out.println(message.getId() + ": " + message.getMessage().toJSON());
      if (!(message.getMessage() instanceof MessageClose)) {
        server.write(message.getMessage(), message.getId());
      }
    }
  }
}
