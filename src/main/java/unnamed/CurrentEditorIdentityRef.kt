/*
 * Exposes the service as a no-argument function that asks for the current editor identity on every
 * invoke, rather than capturing one value once.
 */
package unnamed

import com.solravex.imemodule.service.ImeService

class CurrentEditorIdentityRef(private val receiver: ImeService) : Function0<EditorIdentity> {
    override fun invoke(): EditorIdentity = receiver.currentEditorIdentity()
}
