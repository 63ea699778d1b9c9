/*
 * Pairs turning a value into a string with turning a string back into a value.
 */
package unnamed;

public interface ValueConverter {

    String encode(Object value);

    Object decode(String serialized);

}
