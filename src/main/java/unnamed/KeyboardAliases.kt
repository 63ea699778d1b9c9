package unnamed

// Callers name the keyboard view, its layouts and the viewport under other names; these are the same classes.
typealias ViewportMetrics = KeyboardViewportMetrics
typealias SoftKeyboardProvider = KeyboardLayouts
typealias KeyboardLayoutsHolder = KeyboardLayouts
typealias KeyboardLayoutCache = KeyboardLayouts
typealias KeyboardProvider = KeyboardLayoutsProvider
typealias DisplaySettings = KeyboardLayout
