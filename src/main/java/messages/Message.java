package messages;

import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A message sent between the server and its clients. On the wire a message is one
 * JSON object whose "type" is the simple name of the message's class in package
 * {@code messages}, beside the message's own fields.
 */
public abstract class Message {
  private static final Gson gson = new Gson();

  /**
   * Converts the message into its JSON form.
   * 
   * @return The JSON object, with the message's type first.
   */
  public String toJSON() {
    JsonObject json = new JsonObject();
    json.addProperty("type", getClass().getSimpleName());
    for (Map.Entry<String, JsonElement> field : gson.toJsonTree(this).getAsJsonObject().entrySet()) {
      json.add(field.getKey(), field.getValue());
    }
    return gson.toJson(json);
  }

  /**
   * Makes a message from its JSON form. Fields the message does not know are ignored.
   * 
   * @param json
   *            The JSON object of the message.
   * @return The message of the class that the "type" names.
   * @throws IllegalArgumentException
   *             If the type is missing or is not a message of package {@code messages}.
   * @throws com.google.gson.JsonParseException
   *             If the text is not JSON.
   */
  public static Message fromJSON(String json) {
    JsonObject object = JsonParser.parseString(json).getAsJsonObject();
    String type = object.has("type") ? object.get("type").getAsString() : "";
    try {
      return gson.fromJson(object, Class.forName("messages." + type).asSubclass(Message.class));
    } catch (ClassNotFoundException | ClassCastException e) {
      throw new IllegalArgumentException("Unknown message type: " + type, e);
    }
  }
}
