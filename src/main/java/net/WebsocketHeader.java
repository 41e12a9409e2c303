package net;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * The HTTP header of a websocket opening handshake.
 */
public class WebsocketHeader {
  private static final String kGuid = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
  private String key;

  /**
   * Creates an instance of the {@code WebsocketHeader} class.
   * 
   * @param header
   *            The lines of the header, each ending in CRLF.
   */
  public WebsocketHeader(String header) {
    for (String line : header.split("\r\n")) {
      int colon = line.indexOf(':');
      if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
        key = line.substring(colon + 1).trim();
      }
    }
  }

  /**
   * Gets the response that completes the handshake.
   * 
   * @return The "101 Switching Protocols" response, or null where the header holds no
   *         key, as the server's own response does.
   * @throws NoSuchAlgorithmException
   */
  public String getResponse() throws NoSuchAlgorithmException {
    if (key == null) {
      return null;
    }
    byte[] hash = MessageDigest.getInstance("SHA-1").digest((key + kGuid).getBytes(StandardCharsets.UTF_8));
    return "HTTP/1.1 101 Switching Protocols\r\n"
        + "Upgrade: websocket\r\n"
        + "Connection: Upgrade\r\n"
        + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(hash) + "\r\n\r\n";
  }
}
