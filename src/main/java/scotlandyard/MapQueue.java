package scotlandyard;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe map from a game's id to the {@link Token} of its pending turn.
 * 
 * @param <K>
 *            The type of the key.
 * @param <V>
 *            The type of the value.
 */
public class MapQueue<K, V> extends ConcurrentHashMap<K, V> {
}
