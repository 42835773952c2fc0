package stats;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class CommStats {
   public static final ConcurrentLinkedQueue records = new ConcurrentLinkedQueue();
}
