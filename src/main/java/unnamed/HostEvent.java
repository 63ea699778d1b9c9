/*
 * Immutable event record; events built through HostEventUtils.createHostEvent carry a trimmed
 * non-blank type, a non-null message and a positive timestamp.
 */
package unnamed;

public final class HostEvent {
   public final String type;
   public final int code;
   public final String msg;
   public final long timestamp;

   public HostEvent(int code, long timestamp, String type, String msg) {
      this.type = type;
      this.code = code;
      this.msg = msg;
      this.timestamp = timestamp;
   }
}
