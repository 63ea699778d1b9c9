/*
 * Exception subclass that carries only a message and no cause.
 */
package unnamed

class ImeException(message: String) : Exception(message)
