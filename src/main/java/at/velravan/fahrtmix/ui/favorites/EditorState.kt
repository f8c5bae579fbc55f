/*
 * Editor form state, with empty text defaults and nulls for existingId and error.
 */
package at.velravan.fahrtmix.ui.favorites

data class EditorState(
    val existingId: Long? = null,
    val name: String = "",
    val link: String = "",
    val error: String? = null,
)
