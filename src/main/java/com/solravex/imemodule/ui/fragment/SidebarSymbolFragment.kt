package com.solravex.imemodule.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.database.DataBaseKT
import unnamed.CandidateAdapter2
import unnamed.PrefixSymbolView
import unnamed.SideSymbol

/**
 * The side symbol column's settings screen (settings_nav's sidebarSymbolFragment): the stored
 * symbols, or the column's defaults while none are stored; what stands when the screen is left
 * replaces the stored ones, and the keyboard's column reads them.
 */
class SidebarSymbolFragment : Fragment() {
    // The column's deep links pass type 0, the pinyin column.
    private val keyType = "pinyin"
    private lateinit var adapter: CandidateAdapter2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val dao = DataBaseKT.getInstance().dao4
        val stored = dao.getAll().filter { it.type == keyType }
        val symbols = stored.ifEmpty { PrefixSymbolView.defaultPrefixes }.map { it.copy() }
        adapter = CandidateAdapter2(symbols.toMutableList(), keyType)
        return RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@SidebarSymbolFragment.adapter
        }
    }

    override fun onPause() {
        super.onPause()
        val dao = DataBaseKT.getInstance().dao4
        dao.deleteByType(keyType)
        dao.insertAll(adapter.items.filter { it.symbolKey.isNotEmpty() && it.symbolValue.isNotEmpty() }
            .map { SideSymbol(it.symbolKey, it.symbolValue, keyType) })
    }
}
