/* Stand-in for RSB, written for this project: the id an informer gives each event it sends. */
package rsb;

import java.util.UUID;

/**
 * Random in this stub; RSB derives the id from the sending informer's id and a sequence number.
 */
public class EventId {

    private final UUID uuid = UUID.randomUUID();

    public UUID getAsUUID() {
        return uuid;
    }
}
