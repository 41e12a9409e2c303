package net;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Represents a websocket frame. The websocket frame is the seperation of a whole
 * message into smaller sizes for sending across a websocket. Each frame is an
 * individual websocket message, and has its own header, fin bit and payload.
 */
public class WebsocketFrame {
  /**
   * Opcode values of the websocket protocol; values 8 and above are control frames.
   */
  public static final byte kContinuation = 0x0;
  public static final byte kText = 0x1;
  public static final byte kBinary = 0x2;
  public static final byte kClose = 0x8;
  public static final byte kPing = 0x9;
  public static final byte kPong = 0xA;
  private byte[] payload;
  private boolean fin;
  private byte opcode;
  private boolean masked;
  private int mask;

  /**
   * Creates an instance of the {@code WebsocketFrame} class.
   */
  public WebsocketFrame() {
    // Defaults give an empty, final, unmasked text frame.
    this.payload = new byte[0];
    this.fin = true;
    this.opcode = kText;
    this.masked = false;
    this.mask = 0;
  }

  /**
   * Creates an instance of the {@code WebsocketFrame} class with a initial payload.
   * 
   * @param payload
   *            The initial payload for the frame.
   */
  public WebsocketFrame(String payload) {
    this();
    this.payload = payload.getBytes(Charset.forName("UTF-8"));
  }

  /**
   * Creates an instance of the {@code WebsocketFrame} class with a initial payload,
   * fin bit and opcode.
   * 
   * @param payload
   *            The initial payload for the frame.
   * @param fin
   *            If the frame is the last frame for a particular message.
   * @param opcode
   *            The opcode for the frame. Represents if the frame is a close, ping,
   *            pong, etc.
   */
  public WebsocketFrame(byte[] payload, boolean fin, byte opcode) {
    this.payload = payload;
    this.fin = fin;
    this.opcode = opcode;
    this.masked = false;
    this.mask = 0;
  }

  /**
   * Sets the payload for the websocket frame.
   * 
   * @param payload
   *            The payload in the form of a byte array to represent the contents
   *            of the websocket frame.
   */
  public void setPayload(byte[] payload) {
    this.payload = payload;
  }

  /**
   * Sets the payload for the websocket frame.
   * 
   * @param payloadString
   *            The payload in the form of a string to represent the
   *            contents of the websocket frame.
   */
  public void setPayload(String payloadString) {
    this.payload = payloadString.getBytes(Charset.forName("UTF-8"));
  }

  /**
   * Gets the payload as a byte array.
   * 
   * @return A byte array representation of the payload.
   */
  public byte[] getPayloadAsByteArray() {
    return payload;
  }

  /**
   * Sets the fin bit for the websocket frame.
   * 
   * @param fin
   *            Sets the frame to be the final frame in its websocket message.
   */
  public void setFin(boolean fin) {
    this.fin = fin;
  }

  /**
   * Sets the opcode for the websocket frame.
   * 
   * @param opcode
   *            Sets the op code for the websocket message.
   */
  public void setOpcode(byte opcode) {
    this.opcode = opcode;
  }

  /**
   * Sets the xor mask for the websocket frame.
   * 
   * @param mask
   *            Sets the xor mask on the frame contents when sending.
   */
  public void setMask(int mask) {
    // Any call marks the frame masked, which adds the 4-byte key to the head.
    this.masked = true;
    this.mask = mask;
  }

  /**
   * Gets if the websocket frame is the final websocket frame.
   * 
   * @return Whether the websocket frame is the final websocket frame.
   */
  public boolean isFinal() {
    return fin;
  }

  /**
   * Gets if the websocket frame is a control frame.
   * 
   * @return Whether the websocket frame is a control frame.
   */
  public boolean isControlFrame() {
    // Close, ping and pong all fall here.
    return opcode >= 8;
  }

  /**
   * Gets if the websocket frame is a close frame. Close frames are used to close the
   * websocket.
   * 
   * @return Whether the websocket frame is a close frame.
   */
  public boolean isCloseFrame() {
    return opcode == kClose;
  }

  /**
   * Gets if the websocket frame is a ping frame. Ping frames are used to ensure the
   * websocket is still functioning.
   * 
   * @return Whether the websocket frame is a ping frame.
   */
  public boolean isPingFrame() {
    return opcode == kPing;
  }

  /**
   * Gets if the websocket frame is a pong frame. Pong frames are sent in response to
   * Ping frames.
   * 
   * @return Whether the websocket frame is a pong frame.
   */
  public boolean isPongFrame() {
    return opcode == kPong;
  }

  /**
   * Gets if the websocket frame is a data frame. Data frames are all frames that
   * are not control frames.
   * 
   * @return Whether the websocket frame is a data frame.
   */
  public boolean isDataFrame() {
    return opcode < 8;
  }

  /**
   * Gets if the websocket frame is a text frame. Text frames carry a payload
   * encoded as UTF-8.
   * 
   * @return Whether the websocket frame is a text frame.
   */
  public boolean isTextFrame() {
    return opcode == kText;
  }

  /**
   * Gets if the websocket frame is a binary frame. Binary frames are used to transmit
   * just bits, and require no encoding for the payload.
   * 
   * @return Whether the websocket frame is a binary frame.
   */
  public boolean isBinaryFrame() {
    return opcode == kBinary;
  }

  /**
   * Returns the payload as a string.
   * 
   * @return A string representation of the websocket frame's payload.
   */
  public String getPayloadAsString() {
    try {
      return new String(payload, "UTF-8");
    } catch (Exception e) {
      // Should never occur.
      System.out.println(e);
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Converts the frame in its entirety into a byte array.
   * 
   * @return A byte array representation of the frame.
   */
  public byte[] toByteArray() {
    byte[] head = makeHead();
    int size = head.length + payload.length;
    byte[] bytes = new byte[size];
    System.arraycopy(head, 0, bytes, 0, head.length);
    System.arraycopy(payload, 0, bytes, head.length, payload.length);
    // Masking is done on the copy, leaving the stored payload as it was. Payload byte i is XORed
    // with key byte i % 4, most significant first; for mask 0x11223344, byte 5 uses 0x22.
    if (masked) {
      // Mask the payload
      byte[] maskBytes = new byte[4];
      maskBytes[0] = (byte) ((mask & 0xFF000000L) >> 24);
      maskBytes[1] = (byte) ((mask & 0x00FF0000L) >> 16);
      maskBytes[2] = (byte) ((mask & 0x0000FF00L) >> 8);
      maskBytes[3] = (byte) ((mask & 0x000000FFL));
      for (int i = 0; i < payload.length; i++) {
        bytes[head.length + i] = (byte) (bytes[head.length + i] ^ maskBytes[i % 4]);
      }
    }
    return bytes;
  }

  /**
   * Creates the head for the websocket frame based on the payload, is it final, is it
   * masked, and what is the mask.
   * 
   * @return A byte array representation of the websocket frame's head.
   */
  private byte[] makeHead() {
    // Length field: up to 125 fits in the second byte; 126 to 65535 use marker 126 plus 2 bytes;
    // larger use marker 127 plus 8 bytes. A 300-byte unmasked payload gives a 4-byte head.
    long payloadSize = payload.length;
    // Work out the length of the payload length part of the header
    int headSize = 2;
    if (payloadSize > 65535) {
      headSize += 8;
    } else if (payloadSize > 125) {
      headSize += 2;
    }
    if (masked) {
      headSize += 4; // A masking key will have 4 bytes.
    }
    // Construct the frame
    ByteBuffer buffer = ByteBuffer.allocate(headSize);
    // The opcode fills the low four bits and 0x80 adds the fin bit, so a final text frame starts
    // with 0x81.
    byte firstByte = opcode;
    if (fin) {
      firstByte |= 0x80;
    }
    buffer.put(firstByte);
    byte secondByte = 0x00;
    if (masked) {
      // 0x80 in the second byte flags a masked payload; the low seven bits carry the length or its
      // marker.
      secondByte |= 0x80;
    }
    if (payloadSize > 65535) {
      secondByte |= 127;
      buffer.put(secondByte);
      // ByteBuffer is big-endian by default, the network byte order the protocol uses for lengths
      // and the key.
      buffer.putLong(payloadSize);
    } else if (payloadSize > 125) {
      secondByte |= 126;
      buffer.put(secondByte);
      // Lengths above 32767 are negative as a Java short but still write the right two bytes;
      // 40000 is sent as 0x9C40.
      buffer.putShort((short) payloadSize);
    } else {
      secondByte |= (byte) payloadSize;
      buffer.put(secondByte);
    }
    if (masked) {
      // Append the 4-byte masking key.
      buffer.putInt(mask);
    }
    return buffer.array();
  }

  @Override
  public boolean equals(Object obj) {
    // Payloads are compared by content, not array identity, along with every header field.
    if (!(obj instanceof WebsocketFrame)) {
      return false;
    }
    WebsocketFrame that = (WebsocketFrame) obj;
    if (!Arrays.equals(this.payload, that.payload)) {
      return false;
    }
    if (this.fin != that.fin) {
      return false;
    }
    if (this.opcode != that.opcode) {
      return false;
    }
    if (this.masked != that.masked) {
      return false;
    }
    if (this.mask != that.mask) {
      return false;
    }
    return true;
  }

  private String byteArrayToString(byte[] bytes) {
    String result = "";
    for (byte b : bytes) {
      // b & 0xFF stops sign extension and the padding adds leading zeros: -1 prints 11111111 and 5
      // prints 00000101.
      result += String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0');
      result += " ";
    }
    return result;
  }

  @Override
  public String toString() {
    return fin + " " + opcode + " " + masked + " " + mask + " " + byteArrayToString(payload);
  }
}
