/*
 * Builds, caches and switches the keyboard panels inside the input view's root container, one per
 * ImeState. attach must come first: it supplies both views, empties the cache and bumps a
 * generation counter. createKeyboard is the only place panels are cached, and switchKeyboard,
 * onboarding and the delayed preloads all go through it. Preloads posted on the root view compare
 * the generation when they fire, so any queued before a re-attach are dropped.
 */
package unnamed

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.keyboard.container.InputViewParent

class KeyboardManager {

  private lateinit var mInputView: InputView
  private lateinit var mKeyboardRootView: InputViewParent
  private lateinit var mCurrentKeyboardName: ImeState
  /**
   * Bumped by each attach; preload callbacks that captured an older value do nothing.
   */
  private var generation: Int = 0
  var currentKeyboard: KeyboardHeightView? = null
    private set
  /**
   * Set from outside; Huiliao or AiExpert here overrides the panel in getKeyboardType, and attach
   * resets it to null.
   */
  var activeAiMode: MenuMode? = null


  /**
   * Fills the cached onboarding container with a new OnboardingPanel and shows it; on a cache miss
   * the container build reads the input view, so attach must come first.
   */
  fun showInputLayoutOnboarding(
    options: List<Any>,
    onSelected: (Any) -> Unit,
    onSkip: () -> Unit,
  ) {
    val container = createKeyboard(ImeState.INPUT_LAYOUT_ONBOARDING) as InputLayoutOnboardingContainer
    // On repeat calls the container comes from the cache, so earlier panels are removed rather
    // than stacked.
    container.removeAllViews()
    container.addView(OnboardingPanel(container.context, options, onSelected, onSkip), ConstraintLayout.LayoutParams(
      ConstraintLayout.LayoutParams.MATCH_PARENT,
      ConstraintLayout.LayoutParams.MATCH_PARENT))
    switchKeyboard(ImeState.INPUT_LAYOUT_ONBOARDING)
  }

  /**
   * Chooses a keyboard from the masked input type: for example, a mode of 0x3005 masked by
   * applyDefaultInputType gives 12288, which picks HANDWRITING; any value not listed, including
   * 8192, falls back to T9.
   */
  fun switchInputType(inputType: Int) {
    switchKeyboard(
      when (inputType) {
        4096 -> ImeState.QWERTY
        12288 -> ImeState.HANDWRITING
        16384 -> ImeState.QWERTYABC
        20480 -> ImeState.NUMBER
        24576 -> ImeState.LX17
        28672 -> ImeState.STROKE
        32768 -> ImeState.TEXTEDIT
        else -> ImeState.T9
      }
    )
    if (::mInputView.isInitialized) mInputView.refreshCandidates()
  }

  /**
   * Before attach this returns without building or recording anything.
   */
  fun switchKeyboard(keyboardName: ImeState) {
    if (!::mKeyboardRootView.isInitialized) return
    val start = SystemClock.elapsedRealtime()
    // Read before createKeyboard, so the log can tell a cache reuse from a fresh build.
    val cached = keyboardCache[keyboardName] != null
    val keyboard = createKeyboard(keyboardName)
    // HuaShuPanel gets ensureLoaded on each switch to it, whether it was cached or newly built.
    if (keyboard is HuaShuPanel) keyboard.ensureLoaded()
    mKeyboardRootView.showView(keyboard)
    mCurrentKeyboardName = keyboardName
    currentKeyboard = keyboard
    mInputView.onKeyboardChanged(keyboard)
    val cost = SystemClock.elapsedRealtime() - start
    Log.i(SDK_TRACE_TAG, "KeyboardManager.switchKeyboard type=$keyboardName cached=$cached cost=${cost}ms")
  }

  fun currentKeyboardName(): ImeState? =
    if (::mCurrentKeyboardName.isInitialized) mCurrentKeyboardName else null

  /**
   * The kind of panel on show, for the toolbar row that marks it. An open AI scene counts before
   * the panel; the input keyboards give null.
   */
  fun getKeyboardType(): KeyboardType? = when (activeAiMode) {
    MenuMode.Huiliao -> KeyboardType.Huiliao
    MenuMode.AiExpert -> KeyboardType.AiExpert
    else -> when (currentKeyboardName()) {
      ImeState.BANGHUIFU -> KeyboardType.BangHuiFu
      ImeState.BANGRUNSE -> KeyboardType.BangRunse
      ImeState.HUASHU -> KeyboardType.Huashu
      ImeState.MIAOYU -> KeyboardType.Miaoyu
      ImeState.SEARCH -> KeyboardType.Search
      ImeState.VIP -> KeyboardType.Vip
      ImeState.SYMBOL -> KeyboardType.Emojicon
      ImeState.TEXTEDIT -> KeyboardType.TextEditor
      ImeState.CAPTURE_ACTIONS -> KeyboardType.ScreenCapture
      ImeState.CAPTUREPRIVACY -> KeyboardType.Capture
      ImeState.SELECTION_ACTIONS -> KeyboardType.SelectionActions
      ImeState.OFFLINE_TOOLS -> KeyboardType.OfflineTools
      ImeState.VOICE -> KeyboardType.VoiceInput
      else -> null
    }
  }

  fun clearCache() {
    keyboardCache.clear()
    if (::mInputView.isInitialized) {
      mInputView.buildLayout(mInputView.context)
    }
  }

  /**
   * Re-shows the current panel once the engine is ready; it returns false and does nothing when
   * not attached or when the current panel is not a BaseImeController.
   */
  fun rebindAfterEngineReady(): Boolean {
    if (!::mKeyboardRootView.isInitialized || !::mInputView.isInitialized) return false
    val keyboard = currentKeyboard as? BaseImeController ?: return false
    val start = SystemClock.elapsedRealtime()
    // The panel is hidden, and its height and enter key are recomputed, before it is shown again,
    // laid out and redrawn.
    keyboard.hideWithReason("engineReadyBeforeRebind")
    keyboard.notifyHeightChanged()
    keyboard.updateEnterKeyState()
    mKeyboardRootView.showView(keyboard)
    keyboard.requestLayout()
    keyboard.invalidate()
    val type = currentKeyboardName() ?: "unknown"
    val cost = SystemClock.elapsedRealtime() - start
    Log.i(SDK_TRACE_TAG, "KeyboardManager.rebindAfterEngineReady type=$type cost=${cost}ms")
    return true
  }

  /**
   * Returns the cached panel for the state, or builds, sizes and caches a new one; a cache hit
   * never touches the input view.
   */
  fun createKeyboard(type: ImeState): KeyboardHeightView {
    val existingKeyboard = keyboardCache[type]
    if (existingKeyboard != null) return existingKeyboard

    val start = SystemClock.elapsedRealtime()
    val context = ImeSdkApplication.context
    // 按枚举序号创建对应面板
    val newKeyboard: KeyboardHeightView = when (type.ordinal) {
      // Branches match on ordinal, so they depend on ImeState's declaration order; reordering the
      // enum changes which panel each state gets.
      1 -> PrefixSymbolView(context, mInputView, 4096)
      2 -> PrefixSymbolView(context, mInputView, 24576)
      3 -> PrefixSymbolView(context, mInputView, 8192)
      4 -> PrefixSymbolView(context, mInputView, 16384)
      5 -> SymbolPanel(context, mInputView)
      6 -> SymbolPrefixView(context, mInputView)
      7 -> SymbolsPanel(context, mInputView)
      8 -> EmojiPanel(context, mInputView)
      9 -> ClipboardPhrasePanel(context, mInputView)
      10 -> ClipboardPhrasePanel(context, mInputView)
      11 -> PrefixSymbolView(context, mInputView, 32768)
      12 -> BangHuifuKeyboard(context, mInputView)
      13 -> BangRunseContainer(context, mInputView)
      14 -> HuaShuPanel(context, mInputView)
      15 -> ScreenshotPanel(context, mInputView)
      16 -> CapturePrivacyPanel(context, mInputView)
      17 -> EmptyPanel(context, mInputView)
      18 -> PanelContainer(context, mInputView)
      19 -> SearchPanel(context, mInputView)
      20 -> MembershipPopup(context, mInputView)
      21 -> SelectionActionsPanel(context, mInputView)
      22 -> FunctionPanel(context, mInputView)
      23 -> InputLayoutOnboardingContainer(context, mInputView)
      24 -> VoiceInputPanel(context, mInputView)
      25 -> ToolPanel(context, mInputView)
      // Branches are tried in order, so this one matches only if MIAOYU's ordinal lies outside 1
      // to 25; ordinal 0 and any other unlisted ordinal reach else.
      ImeState.MIAOYU.ordinal -> MiaoyuPanel(context, mInputView)
      // T9, and STROKE with its stroke keys (一 丨 丿 丶 乙).
      else -> PrefixSymbolView(context, mInputView, if (type == ImeState.STROKE) 28672 else 8192)
    }
    newKeyboard.notifyHeightChanged()
    keyboardCache[type] = newKeyboard
    val cost = SystemClock.elapsedRealtime() - start
    Log.i(SDK_TRACE_TAG, "KeyboardManager.create type=$type cost=${cost}ms")
    return newKeyboard
  }

  /**
   * Schedules background builds at most once per generation: BANGHUIFU always, and BANGRUNSE and
   * HUASHU only when ReturnModes allows returning to them.
   */
  fun preloadKeyboards() {
    if (!::mKeyboardRootView.isInitialized || !::mInputView.isInitialized) return
    val generation = generation
    if (refreshedGeneration == generation) return
    refreshedGeneration = generation
    // Delays grow by 550 ms per entry, so with all three states the builds fire at 300, 850 and
    // 1400 ms.
    val keyboards = mutableListOf(ImeState.BANGHUIFU)
    if (ReturnModes.canReturnIn(MenuMode.BangRunse, ReturnModes.currentSnapshot())) keyboards.add(ImeState.BANGRUNSE)
    if (ReturnModes.canReturnIn(MenuMode.Huashu, ReturnModes.currentSnapshot())) keyboards.add(ImeState.HUASHU)
    keyboards.forEachIndexed { index, keyboard ->
      scheduleKeyboardPreload(generation, keyboard, delay = 300L + index * 550L)
    }
  }

  /**
   * Runs on the root view's queue after the delay, and drops the build if a re-attach changed the
   * generation, the input view is unset, or the panel is already cached.
   */
  fun scheduleKeyboardPreload(expectedGeneration: Int, type: ImeState, delay: Long) {
    mKeyboardRootView.postDelayed({
      if (expectedGeneration == generation && ::mInputView.isInitialized && keyboardCache[type] == null) {
        if (type == ImeState.HUASHU) {
          val content = ImeSdkApplication.context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("ai_huashu", null)
          if (content.isNullOrBlank()) return@postDelayed
        }
        if (!CandidateManager.isBusy() && !RimeQueue.hasPendingWork()) {
          val start = SystemClock.elapsedRealtime()
          createKeyboard(type)
          val cost = SystemClock.elapsedRealtime() - start
          Log.i(SDK_TRACE_TAG, "KeyboardManager.preload type=$type cost=${cost}ms generation=$expectedGeneration")
        } else {
          // While candidates or the Rime queue are busy, the build retries every 400 ms under the
          // same generation until things are idle or a re-attach drops it.
          scheduleKeyboardPreload(expectedGeneration, type, delay = 400L)
        }
      }
    }, delay)
  }

  /**
   * Refreshes only panels already in the cache, never building new ones, then reloads the input
   * view's styles.
   */
  fun refreshAiPersonaPanels() {
    if (!::mKeyboardRootView.isInitialized) return
    val refreshedPanels = listOfNotNull(
      (keyboardCache[ImeState.BANGHUIFU] as? BangHuifuKeyboard)?.takeIf { it.refreshPersonas() },
      (keyboardCache[ImeState.BANGRUNSE] as? BangRunseContainer)?.takeIf { it.tryRefreshStyles() },
    )
    val hasMenu = ::mInputView.isInitialized
    if (hasMenu) {
      mInputView.reloadStyles()
    }
    val currentKeyboard = currentKeyboardName()?.name ?: "none"
    Log.i(SDK_TRACE_TAG, "KeyboardManager.refreshAiPersonaPanelsFromHostInit revision=${ImeSdkApplication.getInitDataRevision()} " +
      "panels=${refreshedPanels.size} menu=$hasMenu current=$currentKeyboard")
  }

  /**
   * Every call empties the cache, advances the generation so pending preloads drop, and lets
   * preloadKeyboards run again.
   */
  fun attach(keyboardRootView: InputViewParent, inputView: InputView) {
    keyboardCache.clear()
    generation++
    refreshedGeneration = -1
    mInputView = inputView
    mKeyboardRootView = keyboardRootView
    activeAiMode = null
  }

  companion object {
    private const val SDK_TRACE_TAG = "demoImeSDK-Trace"

    @JvmField var instance: KeyboardManager? = null

    @JvmStatic
    fun getInstance(): KeyboardManager = KeyboardManagerProvider.get()

    @JvmStatic
    fun applyDefaultInputType(manager: KeyboardManager) {
      // Masking with 0xff00 clears the low byte so the result can match the values listed in
      // switchInputType.
      manager.switchInputType(ImeModes.currentMode and 0xff00)
    }
  }

  private val keyboardCache = HashMap<ImeState, KeyboardHeightView>()
  private var refreshedGeneration = -1
}
