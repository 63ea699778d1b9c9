/*
 * Serializable export record of package name, version code, version name and export time.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class Metadata(
    val packageName: String,
    val versionCode: Long,
    val versionName: String = "20260819.21",
    val exportTime: Long,
)
