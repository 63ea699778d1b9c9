// Stand-in for the view creation that splitties-views-dsl inlines into its callers (its view<V>()):
// code compiled against splitties calls it as ViewCreator.createView(context, theme, factory,
// class, id). It creates the view through the factory in a context wrapped with the theme and
// gives it the id.
package unnamed

import android.content.Context
import android.view.View
import splitties.views.dsl.core.ViewFactory
import splitties.views.dsl.core.wrapCtxIfNeeded

object ViewCreator {
    @JvmStatic
    fun <V : View> createView(context: Context, theme: Int, factory: ViewFactory, clazz: Class<V>, id: Int): V =
        factory.getView(context.wrapCtxIfNeeded(theme), clazz).also { it.id = id }
}
