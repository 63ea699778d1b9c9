/*
 * Token that carries a non-null Operator; it passes short code 2 to ShortCodeBase and throws
 * IllegalArgumentException for a null operator.
 */
package unnamed;

public final class OperatorToken extends ShortCodeBase {
    public final Operator operator;
    public OperatorToken(Operator operator) {
        super((short)2);
        if (operator == null) {
            throw new IllegalArgumentException("Operator is unknown for token.".toString());
        }
        this.operator = operator;
    }
}
