/*
 * Short-code type fixed to the value 4 passed to ShortCodeBase.
 */
package unnamed;

public final class FourShortCodeType extends ShortCodeBase {
   public FourShortCodeType() {
      super((short)4);
   }
}
