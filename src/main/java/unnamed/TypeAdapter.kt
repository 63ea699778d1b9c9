package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.ThemeManager

/** The 话术 type chips (HuaShuPanel): the selected chip is drawn in the accent colour. */
class TypeAdapter(@JvmField var items: java.util.ArrayList<*>) : RecyclerView.Adapter<TypeButtonHolder>() {
    @JvmField
    var selected = -1
    @JvmField
    var clickHandler: TypeClickHandler? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeButtonHolder =
        TypeButtonHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.huashu_type_button, parent, false))

    override fun onBindViewHolder(holder: TypeButtonHolder, position: Int) {
        val theme = ThemeManager.getCurrentTheme()
        holder.button.text = (items[position] as TypeItem).title
        holder.button.setTextColor(theme.textColor)
        holder.button.background = RoundedDrawableFactory.createRoundedRect(
            holder.button.context,
            if (position == selected) theme.accentColor else theme.keyBackgroundColor,
            10f,
        )
    }

    override fun getItemCount(): Int = items.size
}
