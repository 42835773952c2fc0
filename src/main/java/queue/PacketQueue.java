package queue;

import java.util.concurrent.ArrayBlockingQueue;

public final class PacketQueue extends ArrayBlockingQueue<Object> {
   public PacketQueue(int capacity) {
      super(capacity);
   }
}
