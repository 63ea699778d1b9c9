/*
 * Builds, places and caches the key rows of several keyboard layouts, each picked by an integer
 * layout type, and returns a KeyRowLayout holding pixel edges for every key plus a scaled key
 * width and toolbar height. getLayout checks a cache shared by all instances and, on a miss, calls
 * buildLayout. buildLayout reads the current preferences, assembles rows of KeyItem objects
 * through the build*Keys helpers, passes them to computeLayout and stores the result. While a row
 * is being assembled, a key's minWidth and minHeight hold its fractional start, textSize its
 * fractional width and alpha its fractional height; computeLayout turns these fractions into
 * pixels. buildLayout sets layoutType, schemeName and darkTheme before any helper runs, because
 * the instance helpers read those fields.
 */
package unnamed

import com.solravex.imemodule.data.theme.ThemeManager
import java.util.LinkedList

/**
 * Instance fields steer which label tables the helpers use; the cache and the geometry helpers sit
 * in the companion object and are shared by every instance.
 */
class KeyboardLayouts {

    /**
     * Layout type of the latest buildLayout call; buildKeysForType switches to the shifted small
     * label table only while this equals 28672.
     */
    var layoutType: Int = 0

    /**
     * Element 0 of the table entry becomes the main label and element 1 the hint; a missing code
     * or a short entry gives empty strings rather than an exception. The 0.18 set below is the
     * fractional width that computeLayout reads from textSize.
     */
    fun buildSingleKey(code: Int): KeyItem {
        val labels = if (darkTheme) KeyLabelTables.labelsCompactDark else KeyLabelTables.labelsCompact
        val arr = labels[code]
        val main = arr?.getOrNull(0).orEmpty()
        val hint = arr?.getOrNull(1).orEmpty()
        return KeyItem(code, main, hint).apply {
            textSize = 0.18f
        }
    }

    /**
     * Same lookup as buildSingleKey, but over several codes and with the compact mnemonic tables,
     * plus a per-code mnemonic from MnemonicTables.overrides (empty when absent). Each key is
     * 0.165 wide, so the six-key rows of layout 24576 fill 0.99 of the width.
     */
    fun buildMnemonicKeys(codes: Array<Int>): Array<KeyItem> {
        val labelsMap = if (darkTheme) KeyLabelTables.labelsCompactMnemonicDark else KeyLabelTables.labelsCompactMnemonic
        val out = ArrayList<KeyItem>()
        for (code in codes) {
            val arr = labelsMap[code]
            val main = arr?.getOrNull(0).orEmpty()
            val hint = arr?.getOrNull(1).orEmpty()
            val mnemonic = MnemonicTables.overrides[code].orEmpty()
            out.add(KeyItem(code, main, hint).apply {
                keyMnemonic = mnemonic
                textSize = 0.165f
            })
        }
        return out.toTypedArray()
    }

    /**
     * The action keys chosen by layoutType come first and the ThemedIconItem with code 66 is
     * always appended last, so callers can index the row from the end. The widths set below depend
     * on how many action keys were built.
     */
    fun buildBottomRow(layoutType: Int): ArrayList<KeyItem> {
        val toolbarLabels = listOf(
            KeyLabel("去往", 0),
            KeyLabel("搜索", 1),
            KeyLabel("发送", 2),
            KeyLabel("下一个", 3),
            KeyLabel("完成", 4)
        )
        val toolbar = ThemedIconItem(66).apply {
            textSize = 0.18f
            alignment = 0
            items = toolbarLabels
        }
        val row = ArrayList<KeyItem>()
        // 8192, 12288 and 28672 share one four-key set, and 20480 also gets four keys. 16384,
        // 24576 and every other type, including 4096 and 32768, get five keys, each through a
        // different label helper.
        val keys = when (layoutType) {
            8192, 12288 -> buildKeysForType(arrayOf(-3, -5, 62, -2))
            16384 -> buildKeysWithMnemonic(arrayOf(-3, -5, -14, 62, -2))
            20480 -> buildSymbolKeys(arrayOf(-3, -6, 7, 62))
            24576 -> buildMnemonicKeys(arrayOf(-3, -5, -13, 62, -2))
            28672 -> buildKeysForType(arrayOf(-3, -5, 62, -2))
            else -> buildDoublePinyinKeys(arrayOf(-3, -5, -13, 62, -2))
        }
        // Five keys: toolbar 0.147 + 0.147 + 0.099 + 0.099 + 0.396 + 0.099 = 0.987 of the width.
        when (keys.size) {
            5 -> {
                toolbar.textSize = 0.147f
                keys[0].textSize = 0.147f
                keys[1].textSize = 0.099f
                keys[2].textSize = 0.099f
                keys[3].textSize = 0.396f
                keys[4].textSize = 0.099f
            }
            else -> {
                // Layout 8192 gives 0.15 + 0.15 + 0.147 + 0.396 + 0.147 = 0.99. Other four-key
                // types keep the toolbar at 0.18, giving 0.18 + 0.18 + 0.147 + 0.336 + 0.147 =
                // 0.99. The when above yields only four or five keys, so these indexes stay in
                // range.
                if (layoutType == 8192) {
                    toolbar.textSize = 0.15f
                    keys[0].textSize = 0.15f
                    keys[1].textSize = 0.147f
                    keys[2].textSize = 0.396f
                    keys[3].textSize = 0.147f
                } else {
                    keys[0].textSize = 0.18f
                    keys[1].textSize = 0.147f
                    keys[2].textSize = 0.336f
                    keys[3].textSize = 0.147f
                }
            }
        }
        row.addAll(keys)
        row.add(toolbar)
        return row
    }

    companion object {
        /**
         * Shared across instances and keyed only by layout type, safe width, safe height and
         * render mode. Changes to the number-row preference or the double pinyin scheme therefore
         * reach getLayout only after invalidateCache or clearCache empties the cache.
         */
        val cache = HashMap<KeyboardViewportCacheKey, KeyRowLayout>()

        /**
         * Symbol keys ignore darkTheme and are each 0.21 wide.
         */
        fun buildSymbolKeys(codes: Array<Int>): Array<KeyItem> {
            val labels = KeyLabelTables.symbolLabels
            val out = ArrayList<KeyItem>()
            for (code in codes) {
                val arr = labels[code]
                out.add(KeyItem(code, arr?.getOrNull(0).orEmpty(), arr?.getOrNull(1).orEmpty()).apply { textSize = 0.21f })
            }
            return out.toTypedArray()
        }

        /**
         * Only element 0 of each entry is used, with 4 as the second KeyItem argument. Each key is
         * 0.25 wide, so four keys fill a row exactly, as in the first row of layout 32768.
         */
        fun buildLabelKeys(codes: Array<Int>): Array<KeyItem> {
            val labels = KeyLabelTables.labelKeys
            val out = ArrayList<KeyItem>()
            for (code in codes) {
                val arr = labels[code]
                out.add(KeyItem(code, arr?.getOrNull(0).orEmpty(), 4).apply { textSize = 0.25f })
            }
            return out.toTypedArray()
        }

        /**
         * Copies fractional bounds into the fields that computeLayout reads: x and y become the
         * start, width goes into textSize and height into alpha. A key placed this way counts as
         * explicitly positioned.
         */
        fun applyBounds(key: KeyItem, bounds: KeyBounds) {
            key.minWidth = bounds.x
            key.minHeight = bounds.y
            key.textSize = bounds.width
            key.alpha = bounds.height
        }

        /**
         * With no viewport, falls back to the shared KeyboardLayout, creating and storing one if
         * it is missing, and uses its keyboardWidth and toolbarHeight in DEFAULT mode.
         * computeLayout repeats this same fallback, so both agree on the sizes used for a null
         * viewport.
         */
        fun makeCacheKey(layoutType: Int, viewport: ViewportMetrics?): KeyboardViewportCacheKey {
            val metrics = viewport ?: run {
                val k = KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }
                ViewportMetrics(k.keyboardWidth, k.toolbarHeight, LayoutMode.DEFAULT)
            }
            return KeyboardViewportCacheKey(layoutType, metrics.safeWidthPx, metrics.safeHeightPx, metrics.renderMode)
        }

        /**
         * Needs a non-empty array, because first() and last() throw otherwise. With oneTwoThree
         * true, a five-key row gets 0.15, 0.23, 0.23, 0.23, 0.15 = 0.99. With false, the first key
         * instead starts at 0.155 and every key but the last is 0.23, so four keys end at 0.155 +
         * 0.69 + 0.15 = 0.995.
         */
        fun applyEdgeWidths(keys: Array<KeyItem>, oneTwoThree: Boolean) {
            if (oneTwoThree) {
                keys.first().textSize = 0.15f
            } else {
                keys.first().minWidth = 0.155f
            }
            // For a one-key array this range is empty, and the final assignment leaves that key at
            // 0.15.
            for (index in (if (oneTwoThree) 1 else 0) until keys.lastIndex) {
                keys[index].textSize = 0.23f
            }
            keys.last().textSize = 0.15f
        }

        /**
         * Walks the rows from top to bottom, gives each key a fractional position and converts it
         * to pixel edges using the safe width and height. Results are written into the KeyItem
         * objects in place, and the same list is returned inside KeyRowLayout.
         */
        fun computeLayout(rows: LinkedList<List<KeyItem>>, hasBottomRow: Boolean, viewport: ViewportMetrics?): KeyRowLayout {
            val metrics = viewport ?: run {
                val k = KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }
                ViewportMetrics(k.keyboardWidth, k.toolbarHeight, LayoutMode.DEFAULT)
            }
            // top is set to each key's bottom edge, so the next row starts below the last key
            // placed in the previous row.
            var top = 0f
            rows.forEach { row ->
                var width = 0.005f
                var height = top
                row.forEach { key ->
                    // Keys without an explicit position continue from the previous key
                    var originalWidth = key.minWidth
                    val originalHeight = key.minHeight
                    val spanX = key.textSize
                    val spanY = key.alpha
                    // A key is placed by flow when either coordinate is -1, or whenever the number
                    // row exists; even in flow, a coordinate that is not -1 still replaces the
                    // running value. Keys with both coordinates set and no number row keep their
                    // own position, which is how the bounds from fillRows survive.
                    if (originalWidth == -1f || originalHeight == -1f || hasBottomRow) {
                        if (originalWidth != -1f) {
                            width = originalWidth
                        }
                        if (originalHeight != -1f) {
                            height = originalHeight
                        }
                        // Only the stored fields are divided by 1.2; the running height and top
                        // stay undivided, so each key is scaled exactly once. For example, the
                        // 0.2-high number row is stored as about 0.167, and the next row, whose
                        // running start is 0.2, is stored at about 0.167, so the two rows still
                        // touch.
                        if (hasBottomRow) {
                            key.minWidth = width
                            key.minHeight = height / 1.2f
                            key.alpha = spanY / 1.2f
                        } else {
                            key.minWidth = width
                            key.minHeight = height
                        }
                        // Keeps the effective start so the next key begins at this key's right
                        // edge.
                        originalWidth = width
                    } else {
                        // An explicitly placed key updates only the running height; the next key's
                        // start comes from this key's own minWidth plus its width.
                        height = originalHeight
                    }
                    // spanX and spanY receive the left and right pixel edges, gridRow and
                    // gridColumn the top and bottom. With a safe width of 1000, a start of 0.005
                    // and a width of 0.099 give 5 and about 104, after truncation.
                    key.spanX = (key.minWidth * metrics.safeWidthPx.toFloat()).toInt()
                    key.spanY = ((key.minWidth + spanX) * metrics.safeWidthPx.toFloat()).toInt()
                    key.gridRow = (key.minHeight * metrics.safeHeightPx.toFloat()).toInt()
                    key.gridColumn = ((key.minHeight + key.alpha) * metrics.safeHeightPx.toFloat()).toInt()
                    // The next key starts where this one ends, and top takes this key's undivided
                    // bottom edge.
                    width = originalWidth + spanX
                    top = height + spanY
                }
            }
            // keyWidth and toolbarIconSize are scaled by the ratio of the viewport size to the
            // shared KeyboardLayout's own size; for example, a keyWidth of 90 on a keyboardWidth
            // of 1080 with a safe width of 720 gives 60. A reference size of zero or less returns
            // the raw value and skips the division.
            val keyboard = KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }
            val matchedWidth = if (keyboard.keyboardWidth <= 0) keyboard.keyWidth else ((keyboard.keyWidth.toFloat() * metrics.safeWidthPx) / keyboard.keyboardWidth.toFloat()).toInt().coerceAtLeast(0)
            val toolbarHeight = if (keyboard.toolbarHeight <= 0) keyboard.toolbarIconSize else ((keyboard.toolbarIconSize.toFloat() * metrics.safeHeightPx) / keyboard.toolbarHeight.toFloat()).toInt().coerceAtLeast(0)
            return KeyRowLayout(rows, matchedWidth, toolbarHeight)
        }

        var instance: KeyboardLayouts? = null

        /**
         * Java callers see this as obtainInstance; it returns KeyboardLayoutsProvider.instance,
         * not the companion's instance field.
         */
        @JvmStatic
        @JvmName("obtainInstance")
        fun getInstance(): KeyboardLayouts = KeyboardLayoutsProvider.instance
    }

    /**
     * Refreshed from rimeInputMode only when layout 4096 is built; other layout types keep the
     * previous value, which buildDoublePinyinKeys still reads.
     */
    var schemeName: String? = null
    /**
     * Reloaded from abcNumberLineSetting on every buildLayout. It selects the dark label variants
     * and, outside the compact layout, adds the number row.
     */
    var darkTheme = false

    /**
     * Returns the cached layout for this type and viewport if there is one; otherwise buildLayout
     * computes and caches it. Calls through the same instance run one at a time.
     */
    @Synchronized
    fun getLayout(layoutType: Int, viewport: ViewportMetrics?): KeyRowLayout {
        val key = makeCacheKey(layoutType, viewport)
        return cache[key] ?: buildLayout(layoutType, viewport)
    }

    /**
     * A layoutType that matches no branch below adds no rows of its own, so only the number row,
     * if present, is laid out and cached.
     */
    fun buildLayout(layoutType: Int, viewport: ViewportMetrics?): KeyRowLayout {
        this.layoutType = layoutType
        darkTheme = AppPrefs.getInstance().shortcutPrefs.abcNumberLineSetting.value
        // The compact arrangement applies only to 8192, outside the AI right pane, when
        // KeyLayoutData.isCompactSize accepts the current screen size; it also turns off the
        // number row.
        val compactLayout = layoutType == 8192 &&
            !(viewport?.isAiRightPane ?: false) && KeyLayoutData.isCompactSize(
                DisplaySettings.current().screenWidth,
                DisplaySettings.current().screenHeight
            )
        val rows = LinkedList<List<KeyItem>>()
        val hasBottomRow = darkTheme && !compactLayout
        if (hasBottomRow) {
            // Ten digit keys, each 0.099 wide (0.99 in total) and 0.2 high before computeLayout
            // divides by 1.2.
            val topRow = ArrayList<KeyItem>()
            for (number in intArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 0)) {
                topRow.add(KeyItem(number.toString(), 2).apply {
                    textSize = 0.099f
                    alpha = 0.2f
                })
            }
            rows.add(topRow.toList())
        }
        when (layoutType) {
            4096 -> {
                schemeName = AppPrefs.getInstance().layoutPrefs.rimeInputMode.value
                val firstRow = ArrayList<KeyItem>()
                val scheme = schemeName
                // The mspy, sogou and ziguang schemes start the third row with code 74 instead of
                // 75; any other scheme, including null, keeps 75.
                val fullRows = if (scheme != "double_pinyin_" + DoublePinyinMode.mspy &&
                    scheme != "double_pinyin_" + DoublePinyinMode.sogou &&
                    scheme != "double_pinyin_" + DoublePinyinMode.ziguang
                ) {
                    arrayListOf(
                        arrayOf(45, 51, 33, 46, 48, 53, 49, 37, 43, 44),
                        arrayOf(29, 47, 32, 34, 35, 36, 38, 39, 40),
                        arrayOf(75, 54, 52, 31, 50, 30, 42, 41, 67)
                    )
                } else {
                    arrayListOf(
                        arrayOf(45, 51, 33, 46, 48, 53, 49, 37, 43, 44),
                        arrayOf(29, 47, 32, 34, 35, 36, 38, 39, 40),
                        arrayOf(74, 54, 52, 31, 50, 30, 42, 41, 67)
                    )
                }
                // The rows hold 10, 9 and 9 keys, each set to width 0.099 by
                // buildDoublePinyinKeys.
                firstRow.addAll(buildDoublePinyinKeys(fullRows[0]))
                rows.add(firstRow)

                val secondRow = LinkedList<KeyItem>()
                val secondKeys = buildDoublePinyinKeys(fullRows[1])
                secondKeys.first().setLeftMargin(0.06f)
                secondRow.addAll(secondKeys.asList())
                rows.add(secondRow)

                val thirdRow = LinkedList<KeyItem>()
                val thirdKeys = buildDoublePinyinKeys(fullRows[2])
                thirdKeys.first().setWidth(0.147f)
                thirdKeys.last().setWidth(0.147f)
                thirdRow.addAll(thirdKeys.asList())
                rows.add(thirdRow)

                rows.add(buildBottomRow(layoutType))
            }
            8192 -> {
                // swapKeys decides which of codes 67 and 77 ends the first row and which ends the
                // third.
                val rowKeys = if (ThemeManager.getInstance().config.swapKeys) {
                    Pair(67, 77)
                } else {
                    Pair(77, 67)
                }
                // The compact branch has fillRows build all four rows, including its own bottom
                // row, with absolute bounds.
                if (compactLayout) {
                    fillRows(rows, rowKeys)
                } else {
                    val firstRow = LinkedList<KeyItem>()
                    val rowCodes = arrayListOf(
                        arrayOf(-12, 75, 9, 10, rowKeys.first),
                        arrayOf(11, 12, 13, 28),
                        arrayOf(14, 15, 16, rowKeys.second)
                    )
                    // A five-key row starting with code -12, sized 0.15, 0.23, 0.23, 0.23, 0.15 by
                    // applyEdgeWidths.
                    val firstKeys = buildKeysForType(rowCodes[0])
                    applyEdgeWidths(firstKeys, true)
                    firstKeys.first().setLabelScale(0.75f)
                    firstRow.addAll(firstKeys.asList())
                    rows.add(firstRow)

                    val secondRow = LinkedList<KeyItem>()
                    val secondKeys = buildKeysForType(rowCodes[1])
                    applyEdgeWidths(secondKeys, false)
                    secondRow.addAll(secondKeys.asList())
                    rows.add(secondRow)

                    val thirdRow = LinkedList<KeyItem>()
                    val thirdKeys = buildKeysForType(rowCodes[2])
                    applyEdgeWidths(thirdKeys, false)
                    thirdRow.addAll(thirdKeys.asList())
                    rows.add(thirdRow)

                    rows.add(buildBottomRow(layoutType))
                }
            }
            // Two single keys plus the bottom row; both keys come from buildSingleKey, so their
            // labels follow darkTheme.
            12288 -> {
                val firstRow = LinkedList<KeyItem>()
                val topKey = buildSingleKey(-12)
                topKey.setLeftMargin(0.815f)
                topKey.setLabelScale(0.5f)
                firstRow.add(topKey)
                rows.add(firstRow)

                val secondRow = LinkedList<KeyItem>()
                val lowerKey = buildSingleKey(67)
                lowerKey.setLeftMargin(0.815f)
                secondRow.add(lowerKey)
                rows.add(secondRow)

                rows.add(buildBottomRow(layoutType))
            }
            16384 -> {
                // Six KeyLabel entries, indices 0 to 5, bound to the ThemedIconItem that opens the
                // third row.
                val labels = LinkedList<KeyLabel>().apply {
                    add(KeyLabel(0))
                    add(KeyLabel(1))
                    add(KeyLabel(2))
                    add(KeyLabel(3))
                    add(KeyLabel(4))
                    add(KeyLabel(5))
                }
                val fullRows = arrayListOf(
                    arrayOf(45, 51, 33, 46, 48, 53, 49, 37, 43, 44),
                    arrayOf(29, 47, 32, 34, 35, 36, 38, 39, 40),
                    arrayOf(54, 52, 31, 50, 30, 42, 41, 67)
                )
                val firstRow = LinkedList<KeyItem>()
                firstRow.addAll(buildKeysWithMnemonic(fullRows[0]))
                rows.add(firstRow)

                val secondRow = LinkedList<KeyItem>()
                val secondKeys = buildKeysWithMnemonic(fullRows[1])
                secondKeys.first().setLeftMargin(0.06f)
                secondRow.addAll(secondKeys.asList())
                rows.add(secondRow)

                val thirdRow = LinkedList<KeyItem>()
                // The icon item comes before eight letter keys, so the third row has nine entries,
                // like the row above it.
                val icon = ThemedIconItem(-1)
                icon.setWidth(0.147f)
                icon.bindItems(labels)
                thirdRow.add(icon)
                thirdRow.addAll(buildKeysWithMnemonic(fullRows[2]).asList())
                thirdRow.last().setWidth(0.147f)
                rows.add(thirdRow)

                val bottomRow = buildBottomRow(layoutType)
                // size - 2 is the last action key, just before the toolbar item that
                // buildBottomRow always appends.
                bottomRow[bottomRow.size - 2].activate()
                rows.add(bottomRow)
            }
            20480 -> {
                // Same 67/77 swap as in layout 8192.
                val rowKeys = if (ThemeManager.getInstance().config.swapKeys) {
                    Pair(67, 77)
                } else {
                    Pair(77, 67)
                }
                val rowCodes = arrayListOf(
                    arrayOf(-12, 8, 9, 10, rowKeys.first),
                    arrayOf(11, 12, 13, -14),
                    arrayOf(14, 15, 16, rowKeys.second)
                )
                val firstRow = LinkedList<KeyItem>()
                val firstKeys = buildSymbolKeys(rowCodes[0])
                val firstKey = firstKeys.first()
                firstKey.setWidth(0.18f)
                firstKey.setLabelScale(0.75f)
                firstKeys.last().setWidth(0.18f)
                firstRow.addAll(firstKeys.asList())
                rows.add(firstRow)

                val secondRow = LinkedList<KeyItem>()
                val secondKeys = buildSymbolKeys(rowCodes[1])
                secondKeys.first().setLeftMargin(0.185f)
                secondKeys.last().setWidth(0.18f)
                secondRow.addAll(secondKeys.asList())
                rows.add(secondRow)

                val thirdRow = LinkedList<KeyItem>()
                val thirdKeys = buildSymbolKeys(rowCodes[2])
                thirdKeys.first().setLeftMargin(0.185f)
                thirdKeys.last().setWidth(0.18f)
                thirdRow.addAll(thirdKeys.asList())
                rows.add(thirdRow)

                rows.add(buildBottomRow(layoutType))
            }
            24576 -> {
                // Three rows of six mnemonic keys, each 0.165 wide.
                val functionRows = arrayListOf(
                    arrayOf(36, 47, 54, 30, 52, 41),
                    arrayOf(40, 32, 53, 51, 38, 42),
                    arrayOf(31, 45, 35, 34, 48, 67)
                )
                val firstRow = LinkedList<KeyItem>()
                firstRow.addAll(buildMnemonicKeys(functionRows[0]))
                rows.add(firstRow)

                val secondRow = LinkedList<KeyItem>()
                secondRow.addAll(buildMnemonicKeys(functionRows[1]))
                rows.add(secondRow)

                val thirdRow = LinkedList<KeyItem>()
                thirdRow.addAll(buildMnemonicKeys(functionRows[2]))
                rows.add(thirdRow)

                rows.add(buildBottomRow(layoutType))
            }
            28672 -> {
                val rowKeys = if (ThemeManager.getInstance().config.swapKeys) {
                    Pair(67, 77)
                } else {
                    Pair(77, 67)
                }
                // buildKeysForType runs while layoutType is 28672 here, so these labels come from
                // the shifted small table.
                val rowCodes = arrayListOf(
                    arrayOf(-12, 36, 47, 44, rowKeys.first),
                    arrayOf(42, 54, -17, 28),
                    arrayOf(-13, 75, -14, rowKeys.second)
                )
                val firstRow = LinkedList<KeyItem>()
                val firstKeys = buildKeysForType(rowCodes[0])
                val firstKey = firstKeys.first()
                firstKey.setWidth(0.18f)
                firstKey.setLabelScale(0.75f)
                firstKeys.last().setWidth(0.18f)
                firstRow.addAll(firstKeys.asList())
                rows.add(firstRow)

                val secondRow = LinkedList<KeyItem>()
                val secondKeys = buildKeysForType(rowCodes[1])
                secondKeys.first().setLeftMargin(0.185f)
                secondKeys.last().setWidth(0.18f)
                secondRow.addAll(secondKeys.asList())
                rows.add(secondRow)

                val thirdRow = LinkedList<KeyItem>()
                val thirdKeys = buildKeysForType(rowCodes[2])
                thirdKeys.first().setLeftMargin(0.185f)
                thirdKeys.last().setWidth(0.18f)
                thirdRow.addAll(thirdKeys.asList())
                rows.add(thirdRow)

                rows.add(buildBottomRow(layoutType))
            }
            32768 -> {
                // Rows of 4, 2, 2 and 3 label keys, each made by buildLabelKeys.
                val symbolRows = arrayListOf(
                    arrayOf(21, 19, 22, -19),
                    arrayOf(-18, -21),
                    arrayOf(20, -22),
                    arrayOf(-23, -24, 67)
                )
                val firstRow = LinkedList<KeyItem>()
                val firstKeys = buildLabelKeys(symbolRows[0])
                firstKeys[0].setLabelScale(0.75f)
                firstKeys[2].setLabelScale(0.75f)
                firstRow.addAll(firstKeys.asList())
                rows.add(firstRow)

                val secondRow = LinkedList<KeyItem>()
                val secondKeys = buildLabelKeys(symbolRows[1])
                secondKeys[0].setLeftMargin(0.25f)
                secondKeys[1].setLeftMargin(0.75f)
                secondRow.addAll(secondKeys.asList())
                rows.add(secondRow)

                val thirdRow = LinkedList<KeyItem>()
                val thirdKeys = buildLabelKeys(symbolRows[2])
                thirdKeys[0].setLeftMargin(0.25f)
                thirdKeys[1].setLeftMargin(0.75f)
                thirdRow.addAll(thirdKeys.asList())
                rows.add(thirdRow)

                val fourthRow = LinkedList<KeyItem>()
                val fourthKeys = buildLabelKeys(symbolRows[3])
                fourthKeys[0].setWidth(0.375f)
                fourthKeys[1].setWidth(0.375f)
                fourthRow.addAll(fourthKeys.asList())
                rows.add(fourthRow)

                rows.add(buildBottomRow(layoutType))
            }
        }
        // computeLayout places the number row and the chosen rows together. The cache entry is
        // written only after it returns, so a build that throws leaves nothing cached.
        val result = computeLayout(rows, hasBottomRow, viewport)
        cache[makeCacheKey(layoutType, viewport)] = result
        return result
    }

    /**
     * invalidateCache and clearCache both empty the shared cache under the instance lock, and
     * reload calls invalidateCache.
     */
    @Synchronized
    fun invalidateCache() {
        cache.clear()
    }

    @Synchronized
    fun clearCache() {
        cache.clear()
    }

    fun reload() = invalidateCache()

    fun getKeyboard(layoutType: Int, viewport: ViewportMetrics?): KeyRowLayout = getLayout(layoutType, viewport)

    /**
     * Depends on layoutType having been set by buildLayout first; buildBottomRow and fillRows call
     * this during a build and so see the current type.
     */
    fun buildKeysForType(codes: Array<Int>): Array<KeyItem> {
        val labels = if (layoutType == 28672) {
            KeyLabelTables.labelsSmallShifted
        } else {
            KeyLabelTables.labelsSmall
        }
        val out = ArrayList<KeyItem>()
        for (code in codes) {
            val arr = labels[code]
            out.add(KeyItem(code, arr?.getOrNull(0).orEmpty(), arr?.getOrNull(1).orEmpty()).apply {
                textSize = 0.21f
            })
        }
        return out.toTypedArray()
    }

    /**
     * Hints come from the table for schemeName; a null or unrecognised scheme gives every key an
     * empty hint. Each key is 0.099 wide, so a ten-key row fills 0.99.
     */
    fun buildDoublePinyinKeys(codes: Array<Int>): Array<KeyItem> {
        val hintMap = when (schemeName) {
            "double_pinyin_" + DoublePinyinMode.flypy -> MnemonicTables.flypy()
            "double_pinyin_" + DoublePinyinMode.abc -> MnemonicTables.abc()
            "double_pinyin_" + DoublePinyinMode.mspy -> MnemonicTables.mspy()
            "double_pinyin_" + DoublePinyinMode.natural -> MnemonicTables.natural()
            "double_pinyin_" + DoublePinyinMode.sogou -> MnemonicTables.sogou()
            "double_pinyin_" + DoublePinyinMode.ziguang -> MnemonicTables.ziguang()
            else -> emptyMap()
        }
        val labels = if (darkTheme) KeyLabelTables.labelsDoublePinyinDark() else KeyLabelTables.labelsDoublePinyin()
        val out = ArrayList<KeyItem>()
        for (code in codes) {
            val arr = labels[code]
            out.add(KeyItem(code, arr?.getOrNull(0).orEmpty(), arr?.getOrNull(1).orEmpty(), hintMap[code].orEmpty()).apply {
                setWidth(0.099f)
            })
        }
        return out.toTypedArray()
    }

    /**
     * The mnemonic is element 2 of the full-table entry, empty if that element is missing; at
     * 0.099 per key, ten keys fill 0.99.
     */
    fun buildKeysWithMnemonic(codes: Array<Int>): Array<KeyItem> {
        val labels = if (darkTheme) KeyLabelTables.labelsFullDark else KeyLabelTables.labelsFull
        val out = ArrayList<KeyItem>()
        for (code in codes) {
            val arr = labels[code]
            out.add(KeyItem(code, arr?.getOrNull(0).orEmpty(), arr?.getOrNull(1).orEmpty()).apply {
                keyMnemonic = arr?.getOrNull(2).orEmpty()
                textSize = 0.099f
            })
        }
        return out.toTypedArray()
    }

    /**
     * Lays out every row of the compact 8192 arrangement with absolute fractional bounds through
     * applyBounds. The rows are 0.25 high and start at 0, 0.25, 0.5 and 0.75. Compact mode never
     * has the number row, so computeLayout keeps these positions unchanged.
     */
    fun fillRows(rows: LinkedList<List<KeyItem>>, swapKeys: Pair<Int, Int>) {
        val widthHome = 0.005f
        val rowY = 0.25f
        val widthLetterAndBack = 0.085f
        val widthLetter = 0.103f
        val heightBottomRow = 0.25f
        val widthBackDeleteOrEmpty = 0.129f
        val symbolRows = listOf(
            arrayOf(75, 9, 10, swapKeys.first),
            arrayOf(11, 12, 13, 28),
            arrayOf(14, 15, 16, swapKeys.second)
        )
        // The first KeyLayoutData entry in each row sits at 0.005, 0.085 wide; the rest start at
        // 0.095 + (index - 1) × 0.103, so index 3 spans 0.301 to 0.404. require throws
        // IllegalArgumentException if a row has more than four entries.
        for (i in 0 until 4) {
            val keys = ArrayList<KeyItem>()
            KeyLayoutData.rows[i].forEachIndexed { index, label ->
                val key = KeyItem(label, 2)
                require(i in 0 until 4)
                require(index in 0 until 4)
                applyBounds(key, if (index == 0) {
                    KeyBounds(widthHome, i * rowY, widthLetterAndBack, rowY)
                } else {
                    KeyBounds((index - 1) * widthLetter + 0.095f, i * rowY, widthLetter, rowY)
                })
                key.scale = 1.28f
                keys.add(key)
            }
            // Row 0 also gets a -12 key at x 0.41, y 0 with height 1, so it spans all four rows in
            // the gap between the left block and the symbol block.
            if (i == 0) {
                val key = buildKeysForType(arrayOf(-12)).single().apply {
                    minWidth = 0.41f
                    minHeight = 0f
                    textSize = 0.095f
                    alpha = 1f
                }
                keys.add(key)
            }
            // Rows 0 to 2 get three symbol keys at 0.51, 0.627 and 0.744, each 0.117 wide, then a
            // fourth key at 0.866, 0.129 wide, ending at 0.995.
            if (i < 3) {
                val rowKeys = buildKeysForType(symbolRows[i])
                rowKeys.forEachIndexed { index, item ->
                    val bounds = if (index < 3) {
                        require(i in 0 until 3)
                        require(index in 0 until 3)
                        KeyBounds(index * 0.117f + 0.51f, i * rowY, 0.117f, rowY)
                    } else {
                        require(i in 0 until 3)
                        KeyBounds(0.866f, i * rowY, widthBackDeleteOrEmpty, rowY)
                    }
                    applyBounds(item, bounds)
                    keys.add(item)
                }
            } else {
                // Row 3 lays the 8192 bottom row (four keys plus the toolbar) end to end from
                // 0.51, using widths from KeyLayoutData.widths. bounds[index] needs at least five
                // widths or the lookup throws, and applyBounds replaces the widths that
                // buildBottomRow set.
                var width = 0.51f
                val bounds = KeyLayoutData.widths.map { widthValue ->
                    val item = widthValue.toFloat()
                    KeyBounds(width, heightBottomRow * 3f, item, heightBottomRow).also { width += item }
                }
                val bottomKeys = buildBottomRow(8192)
                bottomKeys.forEachIndexed { index, key ->
                    applyBounds(key, bounds[index])
                    keys.add(key)
                }
            }
            // Each pass adds one row, so this method always appends exactly four rows.
            rows.add(keys)
        }
    }
}
