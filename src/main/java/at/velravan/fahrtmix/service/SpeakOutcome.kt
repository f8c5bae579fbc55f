package at.velravan.fahrtmix.service

/** How speaking a text ended, with the text the settings screen shows for it. */
enum class SpeakOutcome(val message: String) {
    SPOKEN("Die Testmeldung wurde vorgelesen."),
    NO_GERMAN_VOICE("Für Deutsch fehlen die Sprachdaten der Sprachausgabe."),
    ENGINE_UNAVAILABLE("Die Sprachausgabe ist nicht verfügbar."),
    FAILED("Die Meldung konnte nicht vorgelesen werden."),
}
