package unnamed

/** The Rime schema in use and the one being loaded; ImeModes guards both with this object. */
class SchemaPair {
    var activeSchema: String? = null
    var pendingSchema: String? = null
}
