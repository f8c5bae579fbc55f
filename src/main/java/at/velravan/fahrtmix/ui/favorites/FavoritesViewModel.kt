package at.velravan.fahrtmix.ui.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import at.velravan.fahrtmix.FahrtmixApp
import at.velravan.fahrtmix.data.favorites.Favorite
import at.velravan.fahrtmix.data.favorites.FavoriteRepository
import at.velravan.fahrtmix.data.favorites.SaveResult
import at.velravan.fahrtmix.domain.spotify.SpotifyLinkParser
import at.velravan.fahrtmix.ui.SharePayload

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The favorites list and its editor; a null editor means the editor is closed. */
class FavoritesViewModel(private val repository: FavoriteRepository) : ViewModel() {

    val favorites: StateFlow<List<Favorite>> = repository.observe()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _editor = MutableStateFlow<EditorState?>(null)
    val editor: StateFlow<EditorState?> = _editor

    fun startNew() {
        _editor.value = EditorState()
    }

    fun startEdit(favorite: Favorite) {
        _editor.value = EditorState(existingId = favorite.id, name = favorite.name, link = favorite.httpsUrl)
    }

    /** Opens the editor with a shared text as link and the name suggested from it. */
    fun startShared(payload: SharePayload) {
        _editor.value = EditorState(
            name = SpotifyLinkParser.suggestedName(payload.text, payload.subject).orEmpty(),
            link = payload.text,
        )
    }

    fun updateName(value: String) {
        _editor.value = _editor.value?.copy(name = value, error = null)
    }

    fun updateLink(value: String) {
        _editor.value = _editor.value?.copy(link = value, error = null)
    }

    fun cancel() {
        _editor.value = null
    }

    /** Saves the editor; an error stays in the editor, a saved favorite closes it. */
    fun save() {
        val state = _editor.value ?: return
        val link = SpotifyLinkParser.parse(state.link)
        if (link == null) {
            _editor.value = state.copy(error = "Kein Spotify-Link gefunden.")
            return
        }
        val name = state.name.trim().ifBlank { SpotifyLinkParser.suggestedName(state.link) ?: link.type.defaultName }
        viewModelScope.launch {
            val result = state.existingId?.let { repository.update(it, name, link) } ?: repository.add(name, link)
            _editor.value = when (result) {
                SaveResult.Saved -> null
                SaveResult.Duplicate -> state.copy(error = "Dieser Link ist schon gespeichert.")
            }
        }
    }

    fun delete(favorite: Favorite) {
        viewModelScope.launch { repository.delete(favorite.id) }
    }

    companion object {
        fun factory(app: FahrtmixApp): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    FavoritesViewModel(app.container.favorites) as T
            }
    }
}
