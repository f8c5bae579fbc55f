/*
 * Outcome of saving a favorite: stored, or rejected for duplicate URI.
 */
package at.velravan.fahrtmix.data.favorites

sealed interface SaveResult {
    data object Saved : SaveResult
    data object Duplicate : SaveResult
}
