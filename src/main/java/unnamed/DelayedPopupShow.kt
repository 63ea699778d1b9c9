/*
 * Suspends, then stores show()'s result; if cancelled during the delay, no popup is created and
 * the holder is left untouched.
 */
package unnamed

import android.content.Context
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/** 延迟指定时间后显示弹窗，并把结果存入 resultHolder */
suspend fun delayedPopupShow(delayMillis: Long, resultHolder: Ref.ObjectRef<Any?>, context: Context, style: Int) {
  delay(delayMillis)
  resultHolder.element = PopupFactory.create(context, style).show()
}
