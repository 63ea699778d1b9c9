// Stand-in for splitties-views-dsl (com.louiscad.splitties, not served by the registries here):
// the Ui contract, view creation through a ViewFactory, and the helpers that the keyboard's
// view code calls (view, textView, imageView, frameLayout, add, matchParent, wrapContent).
package splitties.views.dsl.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.view.ContextThemeWrapper

/** A piece of UI built in code: [root] is its top view, created with [ctx]. */
interface Ui {
    val ctx: Context
    val root: View
}

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/** Creates views of a given class through their (Context) constructor. */
class ViewFactory {
    private val constructors = HashMap<Class<*>, java.lang.reflect.Constructor<*>>()

    fun <V : View> getView(context: Context, clazz: Class<V>): V {
        val constructor = synchronized(constructors) {
            constructors.getOrPut(clazz) { clazz.getConstructor(Context::class.java) }
        }
        return clazz.cast(constructor.newInstance(context))!!
    }

    companion object {
        val appInstance = ViewFactory()
    }
}

val Context.viewFactory: ViewFactory get() = ViewFactory.appInstance

/** This context, or one wrapping it with [theme] when a theme is given (0 means none). */
fun Context.wrapCtxIfNeeded(theme: Int): Context =
    if (theme == 0) this else ContextThemeWrapper(this, theme)

inline fun <V : View> Context.view(
    createView: (Context) -> V,
    id: Int = View.NO_ID,
    theme: Int = 0,
    initView: V.() -> Unit = {}
): V = createView(wrapCtxIfNeeded(theme)).also { it.id = id }.apply(initView)

inline fun <V : View> Ui.view(
    createView: (Context) -> V,
    id: Int = View.NO_ID,
    theme: Int = 0,
    initView: V.() -> Unit = {}
): V = ctx.view(createView, id, theme, initView)

inline fun <reified V : View> Context.view(
    id: Int = View.NO_ID,
    theme: Int = 0,
    initView: V.() -> Unit = {}
): V = wrapCtxIfNeeded(theme).let { viewFactory.getView(it, V::class.java) }
    .also { it.id = id }.apply(initView)

inline fun Context.textView(id: Int = View.NO_ID, theme: Int = 0, initView: TextView.() -> Unit = {}): TextView =
    view(id, theme, initView)

inline fun Context.imageView(id: Int = View.NO_ID, theme: Int = 0, initView: ImageView.() -> Unit = {}): ImageView =
    view(id, theme, initView)

inline fun Ui.imageView(id: Int = View.NO_ID, theme: Int = 0, initView: ImageView.() -> Unit = {}): ImageView =
    ctx.imageView(id, theme, initView)

inline fun Context.frameLayout(id: Int = View.NO_ID, theme: Int = 0, initView: FrameLayout.() -> Unit = {}): FrameLayout =
    view(id, theme, initView)

/** Adds [view] to this group with [lp] and returns it. */
fun <V : View> ViewGroup.add(view: V, lp: ViewGroup.LayoutParams): V = view.also { addView(it, lp) }
