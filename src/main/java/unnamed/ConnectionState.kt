/*
 * Holds mutable connection display fields, starting as CONNECTING with matching text, plus an
 * elapsed timer built from the given time reference.
 */
package unnamed

class ConnectionState(now: ElapsedRealtimeRef) {
    val channel: ElapsedTimer

    var status: ConnectionStatus = ConnectionStatus.CONNECTING
    var statusText: String = "正在连接"
    var subtitle: String = ""
    var detail: String = ""
    var label: String = ""

    var reconnecting: Boolean = false
    var syncPending: Boolean = false
    val messages: TextLabel = TextLabel()

    init {
        this.channel = ElapsedTimer(now)
    }
}
