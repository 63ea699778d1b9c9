package unnamed;

/**
 * Lifecycle contract for starting, stopping, checking and destroying a controlled service.
 */
public interface ServiceController {
   void start();

   void stop();

   boolean isRunning();

   void destroy();
}
