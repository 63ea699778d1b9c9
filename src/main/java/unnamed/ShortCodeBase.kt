package unnamed

/**
 * A token of a calculator expression; [type] tells its kind: 1 number, 2 operator, 3 function,
 * 4 open parenthesis, 5 close parenthesis, 6 name, 7 argument separator.
 */
open class ShortCodeBase(val type: Short)
