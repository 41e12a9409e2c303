/*
 * Checks that WebsocketFrame writes the RFC 6455 length field, mask bit and masked payload, that
 * FrameReader reads back an equal frame, and that a short stream ends in EOFException.
 */
package net;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.EOFException;

import org.junit.Test;

public class WebsocketFrameTest {
  @Test
  public void lengthFieldsAndMaskingRoundTrip() throws Exception {
    // The head is 2 bytes plus the 4-byte mask, plus 2 extended length bytes for 126 and 8 for
    // 127, giving 6, 8 and 14.
    int[][] cases = {{125, 125, 6}, {126, 126, 8}, {65536, 127, 14}}; // size, length field, head
    for (int[] c : cases) {
      byte[] payload = new byte[c[0]];
      payload[0] = 0x55;
      WebsocketFrame frame = new WebsocketFrame(payload, true, WebsocketFrame.kBinary);
      frame.setMask(0x0f000000);
      byte[] bytes = frame.toByteArray();
      assertEquals(0x80 | c[1], bytes[1] & 0xFF);
      assertEquals(c[2] + c[0], bytes.length);
      // 0x55 XOR the mask's first byte 0x0f gives 0x5a.
      assertEquals(0x5a, bytes[c[2]]);
      assertEquals(frame, new FrameReader(new ByteArrayInputStream(bytes)).readFrame());
    }
  }

  @Test
  public void textFrameIsFinal() {
    assertEquals((byte) 0x81, new WebsocketFrame("x").toByteArray()[0]);
  }

  @Test(expected = EOFException.class)
  public void endOfStreamThrows() throws Exception {
    new FrameReader(new ByteArrayInputStream(new byte[] {(byte) 0x81, 5, 'a'})).readFrame();
  }
}
