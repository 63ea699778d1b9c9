/*
 * Holds a public flag, false by default, that enable() sets to true.
 */
package unnamed;

public final class BooleanFlag {
  public boolean enabled;

  public final boolean getEnabled() {
    return this.enabled;
  }

  public final void enable() {
    this.enabled = true;
  }
}
