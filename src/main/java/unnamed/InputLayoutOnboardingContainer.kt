package unnamed

import android.content.Context

/**
 * The keyboard-sized panel (ImeState.INPUT_LAYOUT_ONBOARDING) that holds the first-run layout
 * choice; KeyboardManager.showInputLayoutOnboarding puts an OnboardingPanel into it.
 */
class InputLayoutOnboardingContainer(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)
