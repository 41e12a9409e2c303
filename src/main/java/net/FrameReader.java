package net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads websocket frames from a stream.
 */
public class FrameReader {
  private DataInputStream in;

  /**
   * Creates an instance of the {@code FrameReader} class.
   * 
   * @param in
   *            The stream to read the frames from.
   */
  public FrameReader(InputStream in) {
    this.in = new DataInputStream(in);
  }

  /**
   * Reads one frame, unmasking its payload where it is masked.
   * 
   * @return The frame.
   * @throws java.io.EOFException
   *             If the stream ends.
   * @throws IOException
   */
  public WebsocketFrame readFrame() throws IOException {
    int first = in.readUnsignedByte();
    int second = in.readUnsignedByte();
    long length = second & 0x7F;
    if (length == 126) {
      length = in.readUnsignedShort();
    } else if (length == 127) {
      length = in.readLong();
    }
    boolean masked = (second & 0x80) != 0;
    int mask = masked ? in.readInt() : 0;
    byte[] payload = new byte[(int) length];
    in.readFully(payload);
    for (int i = 0; masked && i < payload.length; i++) {
      payload[i] ^= mask >> (24 - 8 * (i % 4));
    }
    WebsocketFrame frame = new WebsocketFrame(payload, (first & 0x80) != 0, (byte) (first & 0x0F));
    if (masked) {
      frame.setMask(mask);
    }
    return frame;
  }
}
