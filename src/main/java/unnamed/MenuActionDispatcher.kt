/*
 * Carries out the action behind one keyboard menu entry. The action may flip a stored preference
 * and rebuild the keyboard, open or close a panel, start a settings screen, or hand the work to
 * InputView. dispatchMenuMode first passes two gates, ReturnModes and then
 * inputView.onToolbarTarget, and picks a branch from the entry's ordinal. Most panel branches act
 * as toggles: if the KeyboardManager singleton already shows that panel in that mode, the default
 * input type comes back; otherwise the panel is switched in. Preference branches keep one order:
 * save the flipped value, drop the layout and keyboard caches, then re-show the keyboard.
 */
package unnamed

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.navigation.NavDeepLinkBuilder
import androidx.recyclerview.widget.ItemTouchHelper
import com.luck.inputcore.core.Kernel
import com.solravex.imemodule.R
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.data.theme.ThemeManager
import com.solravex.imemodule.ui.activity.SettingsActivity

/** Runs the action behind a menu entry of the keyboard. */
object MenuActionDispatcher {
    /**
     * Runs the menu action for skbMenuMode against the shared KeyboardManager state and the flags
     * held on inputView. Nothing is returned. Ordinals with no branch do nothing.
     */
    @JvmStatic
    fun dispatchMenuMode(inputView: InputView, skbMenuMode: MenuMode) {
        val returnTarget = skbMenuMode
        // If ReturnModes rejects the entry for the current snapshot, nothing changes and
        // onToolbarTarget is never called.
        if (!ReturnModes.canReturnIn(returnTarget, ReturnModes.currentSnapshot())) return

        // A false result from inputView stops the dispatch before any branch runs, so inputView
        // can veto every menu entry.
        if (!inputView.onToolbarTarget(returnTarget)) return
        // Entries are matched by their position in MenuMode.
        when (skbMenuMode.ordinal) {
            // If the keyboard switched in is not a FunctionPanel, the as? cast yields null and the
            // entrance items are not set up.
            0 -> {
                KeyboardManager.getInstance().switchKeyboard(ImeState.SETTINGS)
                (KeyboardManager.getInstance().currentKeyboard as? FunctionPanel)?.setupEntranceItems()
            }
            // Both clipboard modes share one ClipboardPhrasePanel. Tapping the mode already shown
            // returns to default input. Tapping the other mode only changes the panel mode. With
            // no clipboard panel shown, it is switched in first.
            25,
            27 -> {
                val current = KeyboardManager.getInstance().currentKeyboard as? ClipboardPhrasePanel
                if (current != null) {
                    if (current.menuMode == skbMenuMode) {
                        KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
                    } else {
                        current.setPanelMode(skbMenuMode)
                    }
                } else {
                    KeyboardManager.getInstance().switchKeyboard(ImeState.ClipBoard)
                    (KeyboardManager.getInstance().currentKeyboard as? ClipboardPhrasePanel)
                        ?.setPanelMode(skbMenuMode)
                }
                // Candidates are refreshed on all three clipboard paths, after the keyboard or
                // mode change.
                inputView.refreshCandidates()
            }
            // Back/close entry. The first state that matches, in the order voice, active tool,
            // pending capture, then AI panels, is the only one handled on a tap. The bar's menu
            // mode is cleared on every path.
            1 -> {
                inputView.mSkbCandidatesBarView.clearMenuMode()
                if (inputView.voiceActive) {
                    inputView.updateVoiceAndPanelState(restoreMenu = true)
                } else if (inputView.hasActiveTool) {
                    inputView.resetSelectionState()
                } else if (inputView.capturePending) {
                    // The stored request and token are emptied and the generation set to
                    // Long.MIN_VALUE before endCapture runs, so endCapture sees no capture left to
                    // continue.
                    inputView.captureRequest = null
                    inputView.captureToken = ""
                    inputView.sessionGeneration = Long.MIN_VALUE
                    inputView.endCapture(showMessage = true)
                } else {
                    // closesPanel is true while an AI session is open or the onboarding input
                    // layout is shown. That case skips the inner exits and ends the session below.
                    val closesPanel = inputView.aiSessionOpen ||
                        KeyboardManager.getInstance().currentKeyboardName() == ImeState.INPUT_LAYOUT_ONBOARDING
                    // Each inner exit ends with the return below, so the session bump after this
                    // block runs only when closesPanel is true.
                    if (!closesPanel) {
                        when {
                            inputView.canGenerate -> inputView.exitKeepingDraft()
                            inputView.huiliaoActive ->
                                inputView.exitPanel(restoreInputKeyboard = true)
                            inputView.aiExpertActive ->
                                if (inputView.aiExpertComposing) {
                                    inputView.showComposer()
                                } else {
                                    inputView.requestClose()
                                }
                            inputView.isSearchMode() ->
                                inputView.exitSearch(removeFromHistory = true)
                            else -> {
                                // Fallback exit. The panel controller is reset, the typewriter
                                // stopped and the mode cleared. Then the last schema mode's high
                                // byte picks the input type, e.g. 0x1234 and 0xff00 gives 0x1200.
                                inputView.panelController.reset()
                                inputView.stopTypewriter("panel_cancelled")
                                inputView.currentMode = null
                                KeyboardManager.getInstance().switchInputType(
                                    ImeModes.lastSchemaMode and 0xff00
                                )
                                Log.i("solraVexSDK-Service", "return from AI panel to input keyboard")
                            }
                        }
                        return
                    }
                    // Ends the AI session: bumps sessionId, clears the open flag and
                    // KeyboardManager's activeAiMode, then restores the input type from
                    // lastSchemaMode's high byte, as the fallback above does.
                    inputView.sessionId++
                    inputView.aiSessionOpen = false
                    KeyboardManager.getInstance().activeAiMode = null
                    KeyboardManager.getInstance().switchInputType(
                        ImeModes.lastSchemaMode and 0xff00
                    )
                    // The settings icon is refreshed last, after the input type has changed.
                    inputView.mSkbCandidatesBarView.updateMenuSettingIcon()
                }
            }
            // Re-shows the default input type, then adds the height shadow view. The !! requires
            // applyDefaultInputType to leave a current keyboard, otherwise a NullPointerException
            // is thrown.
            2 -> {
                val instance = KeyboardManager.getInstance()
                KeyboardManager.applyDefaultInputType(instance)
                KeyboardManager.getInstance().currentKeyboard!!.addHeightShadowView()
            }
            3 ->
                run {
                    // The scheme is the other mode's: a dark theme gives the light one and a light
                    // theme the dark one. The cache is cleared after the theme is applied, so the keyboard re-shown below is built with the new
                    // colours.
                    val appliedScheme = if (ThemeManager.current().isDarkMode) {
                        ThemeManager.getColorConfig().getLightTheme().resolve()
                    } else {
                        ThemeManager.getColorConfig().getDarkTheme().resolve()
                    }
                    // The resolved opposite scheme is passed to the theme applier before the
                    // keyboard cache is cleared.
                    ThemeManager.getColorConfig().getThemeApplier().applyTheme(appliedScheme)
                    KeyboardManager.getInstance().clearCache()
                    KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
                }
            // Flips the mnemonic label preference. The layouts are reloaded and the keyboard cache
            // cleared before applyDefaultInputType re-shows a keyboard, so the new setting is
            // used.
            5 ->
                run {
                    val shortcutEnabled =
                        ThemeManager.prefs.mnemonicLabel.readValue()
                    ThemeManager.prefs.mnemonicLabel.saveValue(!shortcutEnabled)
                    KeyboardLayouts.getInstance().reload()
                    KeyboardManager.getInstance().clearCache()
                    KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
                }
            // Flips the number-line preference. Unlike the mnemonic branch, the layouts are only
            // invalidated, not reloaded, before the keyboard cache is cleared.
            7 ->
                run {
                    val enabled = SettingsManager.getInstance().shortcutPrefs.abcNumberLineSetting.readValue()
                    SettingsManager.getInstance().shortcutPrefs.abcNumberLineSetting.saveValue(!(enabled))
                    KeyboardLayouts.getInstance().invalidateCache()
                    KeyboardManager.getInstance().clearCache()
                    KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
                }
            // Flips the sound preference with the same invalidate, clear, re-show order as the
            // number-line branch.
            10 ->
                run {
                    val enabled = ThemeManager.getColorConfig().getSoundEnabled().readValue()
                    ThemeManager.getColorConfig().getSoundEnabled().saveValue(!(enabled))
                    KeyboardLayouts.getInstance().invalidateCache()
                    KeyboardManager.getInstance().clearCache()
                    KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
                }
            // Flips the animation preference. Only the keyboard cache is cleared; the layout cache
            // is left as it is.
            8 ->
                run {
                    val enabled = ThemeManager.getColorConfig().getAnimationEnabled().readValue()
                    ThemeManager.getColorConfig().getAnimationEnabled().saveValue(!(enabled))
                    KeyboardManager.getInstance().clearCache()
                    KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
                }
            // Flips traditional Chinese output. nativeUpdateImeOption runs after saveValue, so the
            // native engine reads the new value before the keyboard is re-shown.
            6 -> {
                val enabled = SettingsManager.getInstance().keyPrefs.traditionalChinese.readValue()
                SettingsManager.getInstance().keyPrefs.traditionalChinese.saveValue(!(enabled))
                Kernel.nativeUpdateImeOption()
                KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
            }
            // Builds a deep link into SettingsActivity's settings_nav graph at the feedback
            // fragment. editIntentAt(0) takes the root intent of the built task stack; if it is
            // null, nothing is started.
            4 -> {
                val context = ImeSdkApplication.context
                val pendingIntent = NavDeepLinkBuilder(context)
                    .setComponentName(SettingsActivity::class.java)
                    .setGraph(R.navigation.settings_nav)
                    .setDestination(R.id.keyboardFeedbackFragment)
                    .setArguments(null)
                    .createTaskStackBuilder()
                    .editIntentAt(0)
                pendingIntent?.let {
                    // The context is the application context, not an Activity. Android requires
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context, and
                    // EXCLUDE_FROM_RECENTS keeps the screen out of the recents list.
                    it.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS,
                    )
                    context.startActivity(it)
                }
            }
            // Alternates between Disabled and Mars. Any value other than Disabled becomes
            // Disabled.
            11 -> {
                FlowerTypefaceSettings.current = if (FlowerTypefaceSettings.current == FlowerTypeface.Disabled) {
                    FlowerTypeface.Mars
                } else {
                    FlowerTypeface.Disabled
                }
                val candidatesBar = inputView.mSkbCandidatesBarView
                // When the typeface is off, the bar's container is hidden. Otherwise the fixed
                // label is set and the container shown before the keyboard is re-shown.
                if (FlowerTypefaceSettings.current == FlowerTypeface.Disabled) {
                    candidatesBar.mLlContainer.visibility = View.GONE
                } else {
                    FlowerTypefaceSettings.current = FlowerTypeface.Mars
                    candidatesBar.mFlowerType.text = "\u7131\u6692\u598f"
                    candidatesBar.mLlContainer.visibility = View.VISIBLE
                }
                KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
            }
            12 -> {
                val enabled = SettingsManager.getInstance().keyPrefs.predictionEnabled.readValue()
                SettingsManager.getInstance().keyPrefs.predictionEnabled.saveValue(!(enabled))
                Kernel.nativeUpdateImeOption()
                KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
            }
            // Saves !isCompactLayout under the landscape key when the layout is landscape, and
            // under the portrait key otherwise. E.g. compact false in portrait stores true in
            // keyboardFloatMode.
            17 -> {
                val isCompactLayout = KeyboardLayout.getInstance().isCompactLayout()
                val isLandscapeLayout = KeyboardLayout.getInstance().landscape
                val isLandscape = !isCompactLayout
                if (isLandscapeLayout) {
                    SettingsManager.getInstance().layoutPrefs.keyboardFloatModeLandscape.saveValue(isLandscape)
                } else {
                    SettingsManager.getInstance().layoutPrefs.keyboardFloatMode.saveValue(isLandscape)
                }
                // The layout is updated from the saved value before both caches are cleared and
                // the keyboard re-shown.
                KeyboardLayout.getInstance().updateLayout()
                KeyboardLayouts.getInstance().clearCache()
                KeyboardManager.getInstance().clearCache()
                KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
            }
            // Same deep-link path as the feedback entry, but the destination is the handwriting
            // settings fragment.
            13 -> {
                val context = ImeSdkApplication.context
                val pendingIntent = NavDeepLinkBuilder(context)
                    .setComponentName(SettingsActivity::class.java)
                    .setGraph(R.navigation.settings_nav)
                    .setDestination(R.id.handwritingSettingsFragment)
                    .setArguments(null)
                    .createTaskStackBuilder()
                    .editIntentAt(0)
                pendingIntent?.let {
                    it.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS,
                    )
                    context.startActivity(it)
                }
            }
            // Flips one-handed mode. updateLayout runs before the cache drops so that rebuilt
            // keyboards get the new geometry.
            18 -> {
                val enabled = SettingsManager.getInstance().shortcutPrefs.oneHandedModSetting.readValue()
                SettingsManager.getInstance().shortcutPrefs.oneHandedModSetting.saveValue(!(enabled))
                KeyboardLayout.getInstance().updateLayout()
                KeyboardLayouts.getInstance().invalidateCache()
                KeyboardManager.getInstance().clearCache()
                KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
            }
            // Switches to the CANDIDATES state and refreshes it only when the resulting keyboard
            // is a SymbolsPanel.
            9 -> {
                KeyboardManager.getInstance().switchKeyboard(ImeState.CANDIDATES)
                (KeyboardManager.getInstance().currentKeyboard as? SymbolsPanel)?.refresh()
            }
            // Opens the function panel for reordering. Each tap builds a new ItemTouchHelper from
            // FunItemTouchCallback, gives the adapter a drag listener bound to it, attaches it to
            // buildAdapter, and rebinds all items.
            14 -> {
                KeyboardManager.getInstance().switchKeyboard(ImeState.SETTINGS)
                val current = KeyboardManager.getInstance().currentKeyboard as? FunctionPanel
                if (current != null) {
                    ItemTouchHelper(FunItemTouchCallback(current)).let { helper ->
                        current.adapter?.dragListener = ItemTouchBinding(helper, current)
                        helper.attachToRecyclerView(current.buildAdapter)
                        current.adapter?.notifyDataSetChanged()
                    }
                }
            }
            // Opens SettingsActivity at its start screen. The flags follow the same non-Activity
            // context rule as the deep-link branches.
            16 -> {
                val context = ImeSdkApplication.context
                val target = Intent(context, SettingsActivity::class.java)
                target.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS,
                )
                context.startActivity(target)
            }
            // When the current keyboard is not a BaseImeController, the default input type comes
            // back. Otherwise the function panel is opened with reloaded items and the candidates
            // are refreshed.
            15 -> {
                val instance = KeyboardManager.getInstance()
                if (instance.currentKeyboard !is BaseImeController) {
                    KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
                } else {
                    KeyboardManager.getInstance().switchKeyboard(ImeState.SETTINGS)
                    (KeyboardManager.getInstance().currentKeyboard as? FunctionPanel)?.reloadFunItems()
                    inputView.refreshCandidates()
                }
            }
            // Leaves the huiliao panel first. shouldSearch is the inverse of the current search
            // mode, and a query is inserted only when search is being entered.
            47 ->
                run {
                    if (inputView.huiliaoActive) inputView.exitPanel(restoreInputKeyboard = true)
                    val shouldSearch = !inputView.isSearchMode()
                    inputView.toggleSearchMode(shouldSearch, insertQuery = shouldSearch)
                }
            30,
            31 -> {
                // MenuMode.Emoticon maps to the emoticon view; the other ordinal of this branch
                // maps to Emojicon.
                val emojiMode = if (skbMenuMode == MenuMode.Emoticon) {
                    EmojiMenuMode.Emoticon
                } else {
                    EmojiMenuMode.Emojicon
                }
                val current = KeyboardManager.getInstance().currentKeyboard as? EmojiPanel
                // A null current keyboard gives a null menuMode, which never equals emojiMode, so
                // the symbol keyboard is switched in.
                if (current?.menuMode == emojiMode) {
                    KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
                } else {
                    KeyboardManager.getInstance().switchKeyboard(ImeState.SYMBOL)
                    (KeyboardManager.getInstance().currentKeyboard as? EmojiPanel)?.setEmojisView(emojiMode)
                    inputView.mSkbCandidatesBarView.showVoicePanel()
                    inputView.mSkbCandidatesBarView.updateMenuSettingIcon()
                }
            }
            34 -> {
                if (inputView.huiliaoActive) inputView.exitPanel(restoreInputKeyboard = true)
                // If the search input, pending mode or paste string is showing, all three flags
                // are cleared and the layout rebuilt before the panel changes. The same block
                // opens most of the branches below.
                if (inputView.showSearchInput ||
                    inputView.isPendingMode() ||
                    inputView.getShowPasteStr()
                ) {
                    inputView.setShowSearchInput(false)
                    inputView.setAddPhrases(false)
                    inputView.setShowPaterStr(false)
                    inputView.buildLayout(inputView.getContext())
                }
                // Toggle: an open Banghuifu keyboard returns to default input. Otherwise it is
                // switched in, the AI tool menu is shown and the keyboard activated.
                val current = KeyboardManager.getInstance().currentKeyboard as? BangHuifuKeyboard
                if (current?.menuMode == MenuMode.Banghuifu) {
                    KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
                } else {
                    KeyboardManager.getInstance().switchKeyboard(ImeState.BANGHUIFU)
                    inputView.mSkbCandidatesBarView.showAiToolMenu()
                    (KeyboardManager.getInstance().currentKeyboard as? BangHuifuKeyboard)?.activate()
                    inputView.mSkbCandidatesBarView.updateMenuSettingIcon()
                }
            }
            38 -> {
                if (inputView.huiliaoActive) inputView.exitPanel(restoreInputKeyboard = true)
                if (inputView.showSearchInput ||
                    inputView.isPendingMode() ||
                    inputView.getShowPasteStr()
                ) {
                    inputView.setShowSearchInput(false)
                    inputView.setAddPhrases(false)
                    inputView.setShowPaterStr(false)
                    inputView.buildLayout(inputView.getContext())
                }
                // Same toggle pattern for the Huashu panel, whose types are refreshed when it
                // opens.
                val current = KeyboardManager.getInstance().currentKeyboard as? HuaShuPanel
                if (current?.menuMode == MenuMode.Huashu) {
                    KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
                } else {
                    KeyboardManager.getInstance().switchKeyboard(ImeState.HUASHU)
                    inputView.mSkbCandidatesBarView.showAiToolMenu()
                    (KeyboardManager.getInstance().currentKeyboard as? HuaShuPanel)?.refreshTypes()
                    inputView.mSkbCandidatesBarView.updateMenuSettingIcon()
                }
            }
            39 -> {
                if (inputView.huiliaoActive) inputView.exitPanel(restoreInputKeyboard = true)
                if (inputView.showSearchInput ||
                    inputView.isPendingMode() ||
                    inputView.getShowPasteStr()
                ) {
                    inputView.setShowSearchInput(false)
                    inputView.setAddPhrases(false)
                    inputView.setShowPaterStr(false)
                    inputView.buildLayout(inputView.getContext())
                }
                // Same toggle pattern for the BangRunse container, whose prompt is cleared when it
                // opens.
                val current = KeyboardManager.getInstance().currentKeyboard as? BangRunseContainer
                if (current?.menuMode == MenuMode.BangRunse) {
                    KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
                } else {
                    KeyboardManager.getInstance().switchKeyboard(ImeState.BANGRUNSE)
                    inputView.mSkbCandidatesBarView.showAiToolMenu()
                    (KeyboardManager.getInstance().currentKeyboard as? BangRunseContainer)?.clearPrompt()
                    inputView.mSkbCandidatesBarView.updateMenuSettingIcon()
                }
            }
            // Unlike the branches above, this one does not leave the huiliao panel first. It shows
            // the misc panel instead of the AI tool menu.
            40 -> {
                if (inputView.showSearchInput ||
                    inputView.isPendingMode() ||
                    inputView.getShowPasteStr()
                ) {
                    inputView.setShowSearchInput(false)
                    inputView.setAddPhrases(false)
                    inputView.setShowPaterStr(false)
                    inputView.buildLayout(inputView.getContext())
                }
                val current = KeyboardManager.getInstance().currentKeyboard as? MiaoyuPanel
                if (current?.menuMode == MenuMode.Miaoyu) {
                    KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
                } else {
                    KeyboardManager.getInstance().switchKeyboard(ImeState.MIAOYU)
                    inputView.mSkbCandidatesBarView.showMiscPanel()
                    (KeyboardManager.getInstance().currentKeyboard as? MiaoyuPanel)?.refresh()
                    inputView.mSkbCandidatesBarView.updateMenuSettingIcon()
                }
            }
            45 -> {
                if (inputView.showSearchInput ||
                    inputView.isPendingMode() ||
                    inputView.getShowPasteStr()
                ) {
                    inputView.setShowSearchInput(false)
                    inputView.setAddPhrases(false)
                    inputView.setShowPaterStr(false)
                    inputView.buildLayout(inputView.getContext())
                }
                // Same toggle pattern for the Vip membership popup.
                val current = KeyboardManager.getInstance().currentKeyboard as? MembershipPopup
                if (current?.menuMode == MenuMode.Vip) {
                    KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
                } else {
                    KeyboardManager.getInstance().switchKeyboard(ImeState.VIP)
                    inputView.mSkbCandidatesBarView.showAiToolMenu()
                    (KeyboardManager.getInstance().currentKeyboard as? MembershipPopup)?.refresh()
                    inputView.mSkbCandidatesBarView.updateMenuSettingIcon()
                }
            }
            // Each of these entries passes its own fixed tag string to launchBackApp with 0 and an
            // empty string.
            43 -> ImeSystemHelper.launchBackApp(inputView.getContext(), "sort", 0, "")
            44 -> ImeSystemHelper.launchBackApp(inputView.getContext(), "store", 0, "")
            42 -> {
                if (inputView.showSearchInput ||
                    inputView.isPendingMode() ||
                    inputView.getShowPasteStr()
                ) {
                    inputView.setShowSearchInput(false)
                    inputView.setAddPhrases(false)
                    inputView.setShowPaterStr(false)
                    inputView.buildLayout(inputView.getContext())
                }
                // After any layout reset, only an event is sent; the keyboard is not changed.
                MiaoyuTracker.sendMiaoyuEvent(inputView.getContext())
            }
            46 -> ImeSystemHelper.launchBackApp(inputView.getContext(), "love_click", 0, "")
            49 -> ImeSystemHelper.launchBackApp(inputView.getContext(), "model", 0, "")
            35 -> inputView.enterTranslationScene()
            37 -> inputView.enterHuiliaoScene()
            41 -> run {
                inputView.refreshBlessingCard()
            }
            36 -> inputView.clearInputDraft()
            33 -> {
                val inputMode = ImeModes.currentMode
                // Only the high byte of the current mode is tested. E.g. 0x8012 gives 0x8000 and
                // key action -6; 0x1012 gives 0x1000 and -7.
                if ((inputMode and 0xff00) == 0x8000) {
                    ImeModes.onKeyAction(-6)
                } else {
                    ImeModes.onKeyAction(-7)
                }
            }
            32 -> {
                // Only the flag is flipped. No cache is cleared and the keyboard is not re-shown
                // here.
                FlowerTypefaceSettings.enabled = !FlowerTypefaceSettings.enabled
            }
            29 -> inputView.hideIme()
            50 -> {
                if (inputView.showSearchInput ||
                    inputView.isPendingMode() ||
                    inputView.getShowPasteStr()
                ) {
                    inputView.setShowSearchInput(false)
                    inputView.setAddPhrases(false)
                    inputView.setShowPaterStr(false)
                    inputView.buildLayout(inputView.getContext())
                }
                val current = KeyboardManager.getInstance().currentKeyboard as? CapturePrivacyPanel
                // When the privacy panel is already open, the bar's menu mode is cleared before
                // the default input type comes back.
                if (current?.menuMode == MenuMode.CapturePrivacy) {
                    inputView.mSkbCandidatesBarView.clearMenuMode()
                    KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
                } else {
                    KeyboardManager.getInstance().switchKeyboard(ImeState.CAPTUREPRIVACY)
                    KeyboardManager.getInstance().currentKeyboard as? CapturePrivacyPanel
                    inputView.mSkbCandidatesBarView.updateMenuSettingIcon()
                }
            }
            // The redirect re-enters dispatchMenuMode, so the CapturePrivacy entry passes both
            // gates again before its branch runs.
            48 -> {
                // Until its 同意并开始识图 (SearchClickListener3) is tapped, 识图 shows the privacy notice first.
                if (!MiaoyuTracker.enabled) return dispatchMenuMode(inputView, MenuMode.CapturePrivacy)
                if (inputView.showSearchInput ||
                    inputView.isPendingMode() ||
                    inputView.getShowPasteStr()
                ) {
                    inputView.setShowSearchInput(false)
                    inputView.setAddPhrases(false)
                    inputView.setShowPaterStr(false)
                    inputView.buildLayout(inputView.getContext())
                }
                run {
                    val capture = MenuMode.Capture
                    // The Capture selection is set on the bar before the check below, so it also
                    // holds when an existing request starts capture at once.
                    inputView.mSkbCandidatesBarView.setTransientMenuSelection(capture)
                    // With a capture request already stored, the capture starts at once and the
                    // panel setup below is skipped.
                    if (inputView.captureRequest != null) {
                        inputView.startScreenCapture()
                        return
                    }
                    // The pending flag and activeAiMode are set before refreshPanel and the
                    // keyboard switch, so both run with capture marked active.
                    inputView.capturePending = true
                    KeyboardManager.getInstance().activeAiMode = capture
                    inputView.refreshPanel()
                    KeyboardManager.getInstance().switchKeyboard(ImeState.CAPTURE_ACTIONS)
                    val current = KeyboardManager.getInstance().currentKeyboard as? ScreenshotPanel
                    current?.let {
                        // Each time the panel opens, the selected action is reset to the default,
                        // the selection redrawn and the scroll moved to the top.
                        it.selectedAction = DefaultSettings.getDefault()
                        it.refreshSelection()
                        it.scrollView.scrollTo(0, 0)
                    }
                    inputView.mSkbCandidatesBarView.updateCandidates()
                    inputView.mSkbCandidatesBarView.updateMenuSettingIcon()
                }
            }
            52 -> {
                // When the kernel holds composing input, the panel is refreshed before the editor
                // undo is tried.
                if (Kernel.hasComposingInput) {
                    inputView.refreshPanel()
                }
                // A false result from the service means nothing was undone, and a toast is shown.
                // Candidates are refreshed either way.
                if (!inputView.imeService.undoEditorOperation()) {
                    ImeSystemHelper.showCustomToast(inputView, "没有可撤销的输入")
                }
                inputView.refreshCandidates()
            }
            53 -> {
                if (Kernel.hasComposingInput) {
                    inputView.refreshPanel()
                }
                // Mirrors undo: false from redoEditorOperation shows a toast, and candidates are
                // refreshed either way.
                if (!inputView.imeService.redoEditorOperation()) {
                    ImeSystemHelper.showCustomToast(inputView, "没有可恢复的输入")
                }
                inputView.refreshCandidates()
            }
            51 -> {
                val anchor = inputView.imeService.captureSelectedText()
                // A null anchor, or one whose text is empty or only whitespace, falls through to
                // the toast and disables the bar's selection action.
                if (anchor != null && anchor.anchor.text.isNotBlank()) {
                    inputView.closeTransientViews()
                    // The selection becomes the active tool with empty output before activeAiMode
                    // is set and the selection panel is bound. The return skips the failure path.
                    inputView.hasActiveTool = true
                    inputView.activeTool = anchor
                    inputView.activeToolOutput = ""
                    KeyboardManager.getInstance().activeAiMode = MenuMode.SelectionActions
                    inputView.refreshPanel()
                    KeyboardManager.getInstance().switchKeyboard(ImeState.SELECTION_ACTIONS)
                    (KeyboardManager.getInstance().currentKeyboard as? SelectionActionsPanel)
                        ?.bindSelection(anchor)
                    inputView.mSkbCandidatesBarView.updateCandidates()
                    inputView.mSkbCandidatesBarView.updateMenuSettingIcon()
                    return
                }
                ImeSystemHelper.showCustomToast(inputView, "请先选中文字")
                inputView.mSkbCandidatesBarView.setSelectionActionAvailable(false)
            }
            55 -> {
                // Toggle: an open OfflineToolView returns to the input type from lastSchemaMode's
                // high byte. Otherwise the offline tools keyboard is switched in. Candidates are
                // refreshed on both paths.
                val tool = KeyboardManager.getInstance().currentKeyboard
                if (tool is OfflineToolView) {
                    KeyboardManager.getInstance()
                        .switchInputType(ImeModes.lastSchemaMode and 0xff00)
                    inputView.refreshCandidates()
                } else {
                    KeyboardManager.getInstance().switchKeyboard(ImeState.OFFLINE_TOOLS)
                    inputView.refreshCandidates()
                }
            }
            // Hands voice input to inputView. No keyboard switch happens here.
            54 -> inputView.startVoiceInput()
            else -> {}
        }
    }
}
