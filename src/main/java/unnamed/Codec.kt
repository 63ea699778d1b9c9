package unnamed

/** The converters name ValueConverter as Codec. */
typealias Codec = ValueConverter
