/*
 * Declares no fields or methods and carries no behavior.
 */
package unnamed;

public final class yl$$ExternalSyntheticBackport1 {
}
