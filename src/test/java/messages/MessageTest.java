/*
 * Checks that Message.fromJSON picks the class named by "type" and drops other fields, and that
 * input with a type outside package messages, no type, or no JSON object throws.
 */
package messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MessageTest {
  @Test
  public void typeNamesTheClassAndUnknownFieldsAreIgnored() {
    Message message = Message.fromJSON("{\"pad\":\"x\",\"type\":\"MessageClose\"}");
    assertEquals(MessageClose.class, message.getClass());
    // The unknown "pad" field does not survive, so the round trip gives only the type.
    assertEquals("{\"type\":\"MessageClose\"}", message.toJSON());
  }

  @Test
  public void unknownTypesAndTextThatIsNotJsonThrow() {
    // "String" and the empty type find no message class, and the last two are not a JSON object.
    for (String json : new String[] {"{\"type\":\"String\"}", "{}", "not json {", "[1]"}) {
      try {
        Message.fromJSON(json);
        fail(json);
      } catch (RuntimeException e) {
        // The callers catch it.
      }
    }
  }
}
