package at.velravan.fahrtmix.domain.spotify

/** Kind of Spotify content a link points at. */
enum class SpotifyContentType(val slug: String, val defaultName: String) {
    PLAYLIST("playlist", "Playlist"),
    ALBUM("album", "Album"),
    TRACK("track", "Titel"),
    ARTIST("artist", "Künstler"),
    SHOW("show", "Podcast"),
    EPISODE("episode", "Folge"),
}
