/*
 * Wraps a MathFunction as a ShortCodeBase node built with 3.
 */
package unnamed

class FunctionNode(val function: MathFunction) : ShortCodeBase(3)
