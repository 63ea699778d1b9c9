/*
 * A serializable name and description pair, with a fixed serial name independent of this package.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solravex.imemodule.entity.PrivacyPolicy")
internal data class PrivacyPolicy(val name: String, val description: String)
