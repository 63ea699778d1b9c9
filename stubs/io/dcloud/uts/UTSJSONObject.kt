// Stand-in for DCloud's UTS JSON object: the keyed result that UTS plugin code hands back to the page.
package io.dcloud.uts

import com.alibaba.fastjson.JSON

class UTSJSONObject {
  private val values = LinkedHashMap<String, Any?>()

  operator fun set(key: String, value: Any?) {
    values[key] = value
  }

  operator fun get(key: String): Any? = values[key]

  override fun toString(): String = JSON.toJSONString(values)
}
