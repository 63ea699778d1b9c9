package unnamed

// The keyboards name the key view HandWritingView; it is KeyboardView.
typealias HandWritingView = KeyboardView
