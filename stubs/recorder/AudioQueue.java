// Stand-in for the record plugin's muxer queue: chunks wait until a track is added, then drain to the written list.
package recorder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public final class AudioQueue {
    public final ArrayDeque<Chunk> pending = new ArrayDeque<>();
    public final List<Chunk> written = new ArrayList<>();
    public boolean closed;
    public int trackIndex = -1;
    public Semaphore semaphore;

    public void drain() {
        while (!pending.isEmpty()) {
            written.add(pending.poll());
        }
    }
}
