/*
 * Immutable value holding two display flags; equality, hashing and toString all use both values.
 */
package unnamed;

public final class Snapshot {
    public final boolean showHuashu;
    public final boolean showPolish;

    public static final Snapshot DEFAULT = new Snapshot(false, false);

    /**
     * Parameters come polish first, then huashu, which is the opposite of the field declaration
     * order.
     */
    public Snapshot(boolean showPolish, boolean showHuashu) {
        this.showPolish = showPolish;
        this.showHuashu = showHuashu;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Snapshot)) {
            return false;
        }
        Snapshot other = (Snapshot) obj;
        if (this.showPolish != other.showPolish) {
            return false;
        }
        return this.showHuashu == other.showHuashu;
    }

    @Override
    public final int hashCode() {
        int result = Boolean.hashCode(this.showPolish);
        // Boolean.hashCode is 1231 for true and 1237 for false, so (showPolish true, showHuashu
        // false) hashes to 1231 * 31 + 1237 = 39398.
        return (result * 31) + Boolean.hashCode(this.showHuashu);
    }

    @Override
    public final String toString() {
        return "Snapshot(showPolish=" + this.showPolish + ", showHuashu=" + this.showHuashu + ')';
    }
}
