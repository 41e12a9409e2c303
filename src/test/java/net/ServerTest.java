/*
 * Runs a Server on a free port in its own thread for each test and checks, through server.read and
 * server.write, that plain TCP and websocket clients reach the board and back. Each client gets an
 * id on connecting, and a MessageClose is read for a client that leaves or was never there.
 */
package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import messages.Message;
import messages.MessageClose;
import messages.MessageTcp;

public class ServerTest {
  private static final String kTcp = "{\"type\":\"MessageTcp\"}";
  @Rule
  public Timeout timeout = Timeout.seconds(10);
  private Server server;
  private int port;

  @Before
  public void start() {
    // Port 0 lets the system choose a free port, which is then read from the server's socket.
    server = new Server(0);
    port = server.socket.getLocalPort();
    new Thread(server).start();
  }

  @After
  public void stop() {
    server.close();
  }

  /**
   * Blocks until the board's next message, then checks both the client id and the message class.
   */
  private void assertNext(int id, Class<? extends Message> type) {
    ClientMessage<Integer> message = server.read();
    assertEquals(id, (int) message.getId());
    assertEquals(type, message.getMessage().getClass());
  }

  @Test
  public void tcpClientMessagesReachTheBoardAndBack() throws Exception {
    try (Socket client = new Socket("localhost", port)) {
      OutputStream out = client.getOutputStream();
      // The first line is taken as the hello, so only the second reaches the board; the next
      // message from client 0 is its close.
      out.write((kTcp + "\n").getBytes(StandardCharsets.UTF_8));
      out.write((kTcp + "\n").getBytes(StandardCharsets.UTF_8));
      assertNext(0, MessageTcp.class);
      server.write(new MessageTcp(), 0);
      BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
      assertEquals(kTcp, in.readLine());
    }
    assertNext(0, MessageClose.class);
    // No client 5 is connected, and the board is told that client 5 is closed.
    server.write(new MessageTcp(), 5);
    assertNext(5, MessageClose.class);
    try (Socket client = new Socket("localhost", port)) {
      client.getOutputStream().write("hello\n".getBytes(StandardCharsets.UTF_8));
      assertEquals(-1, client.getInputStream().read()); // neither a hello nor a websocket request
    }
    // The rejected connection still used up id 1.
    assertNext(1, MessageClose.class);
  }

  @Test
  public void websocketHandshakeMaskedFragmentsAndPing() throws Exception {
    try (Socket client = new Socket("localhost", port)) {
      OutputStream out = client.getOutputStream();
      // Header names are in lower case to check that they are matched regardless of case.
      out.write(("GET / HTTP/1.1\r\nHost: localhost\r\nupgrade: websocket\r\nConnection: Upgrade\r\n"
          + "sec-websocket-key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 13\r\n\r\n")
          .getBytes(StandardCharsets.UTF_8));
      String response = "";
      int b;
      // Reading a byte at a time leaves every frame byte after the blank line to the FrameReader
      // below.
      while (!response.endsWith("\r\n\r\n") && (b = client.getInputStream().read()) != -1) {
        response += (char) b;
      }
      assertTrue(response, response.startsWith("HTTP/1.1 101 Switching Protocols\r\n"));
      // The accept value is the SHA-1 of the key followed by the fixed GUID, in Base64.
      assertTrue(response, response.contains("Sec-WebSocket-Accept: s3pPLMBiTxaQ9kYGzzhZRbK+xOo=\r\n"));

      WebsocketFrame first = new WebsocketFrame("{\"type\":\"Mess");
      first.setFin(false);
      WebsocketFrame ping = new WebsocketFrame("p");
      ping.setOpcode(WebsocketFrame.kPing);
      WebsocketFrame last = new WebsocketFrame("ageTcp\"}");
      last.setOpcode(WebsocketFrame.kContinuation);
      WebsocketFrame close = new WebsocketFrame(new byte[0], true, WebsocketFrame.kClose);
      // The ping arrives between the two fragments, yet it is answered at once, and the fragments
      // still form one message.
      for (WebsocketFrame frame : new WebsocketFrame[] {first, ping, last}) {
        frame.setMask(0x1234abcd);
        out.write(frame.toByteArray());
      }
      FrameReader in = new FrameReader(client.getInputStream());
      // The pong carries the ping's payload, and the server's own frames come unmasked.
      assertEquals(new WebsocketFrame("p".getBytes(), true, WebsocketFrame.kPong), in.readFrame());
      assertNext(0, MessageTcp.class);
      server.write(new MessageTcp(), 0);
      assertEquals(new WebsocketFrame(kTcp), in.readFrame());

      close.setMask(7);
      out.write(close.toByteArray());
      // A masked close frame is answered with a close frame before the board sees MessageClose.
      assertTrue(in.readFrame().isCloseFrame());
      assertNext(0, MessageClose.class);
    }
  }

  @Test
  public void websocketClientTalksToServer() throws Exception {
    WebsocketMessenger client = new WebsocketMessenger("localhost", port);
    client.write(new MessageTcp());
    assertNext(0, MessageTcp.class);
    server.write(new MessageTcp(), 0);
    assertEquals(kTcp, client.read().toJSON());
    client.close();
    assertNext(0, MessageClose.class);
  }
}
