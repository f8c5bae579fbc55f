/*
 * Checks, with plain calls on small inputs, the rule objects for Spotify links and name
 * suggestions, relevance and new-report selection, region queries, interval coercion, road-number
 * matching, bounding-box tiles, German announcements, TomTom incident parsing and the poll state
 * that folds call results. Only report() builds fixtures. Its reports share title, text and STAU
 * severity and differ in id, motorway and state.
 */
package at.velravan.fahrtmix

import at.velravan.fahrtmix.data.traffic.TomTomCallResult
import at.velravan.fahrtmix.data.traffic.TomTomIncidentParser
import at.velravan.fahrtmix.data.traffic.TomTomPollState
import at.velravan.fahrtmix.domain.spotify.SpotifyContentType
import at.velravan.fahrtmix.domain.spotify.SpotifyLinkParser
import at.velravan.fahrtmix.domain.traffic.AustrianState
import at.velravan.fahrtmix.domain.traffic.BoundingBox
import at.velravan.fahrtmix.domain.traffic.Motorway
import at.velravan.fahrtmix.domain.traffic.RegionQuery
import at.velravan.fahrtmix.domain.traffic.RelevanceFilter
import at.velravan.fahrtmix.domain.traffic.RoadNumbers
import at.velravan.fahrtmix.domain.traffic.Severity
import at.velravan.fahrtmix.domain.traffic.TrafficReport
import at.velravan.fahrtmix.domain.traffic.UserSettings
import at.velravan.fahrtmix.domain.traffic.germanAnnouncement

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that the jobs rest on, without Android. */
class RulesTest {

    private fun report(id: String, route: Motorway, region: AustrianState) =
        TrafficReport(id, route, region, "Stau", "Text", Severity.STAU)

    @Test
    fun spotifyLinksAreFoundInTextAndUris() {
        // The intl-de path segment and the si query are dropped, leaving the canonical https URL.
        val link = SpotifyLinkParser.parse("Hör dir das an: https://open.spotify.com/intl-de/track/4uLU6hMCjMI75M1A2tKUQC?si=x")!!
        assertEquals(SpotifyContentType.TRACK, link.type)
        assertEquals("https://open.spotify.com/track/4uLU6hMCjMI75M1A2tKUQC", link.httpsUrl)
        assertEquals("spotify:show:4rOoJ6Egrf8K2IrywzwOMk", SpotifyLinkParser.parse("spotify:show:4rOoJ6Egrf8K2IrywzwOMk")?.spotifyUri)
        // The same path shape on another host gives null, so the host is checked.
        assertNull(SpotifyLinkParser.parse("https://example.com/playlist/37i9dQZF1DX9wC1KY45plY"))
    }

    @Test
    fun suggestedNamesFoldWhiteSpaceDropWrappersAndPreferTheSubject() {
        // Runs of spaces, newlines and tabs collapse to single spaces. The "Check out" prefix, the
        // "| Spotify" suffix and the link are dropped.
        assertEquals("Road Trip Hits", SpotifyLinkParser.suggestedName("Check out  Road\n  Trip \tHits | Spotify https://open.spotify.com/x"))
        // The second argument is preferred over a name found in the text, so "Sommer" beats "Road
        // Trip".
        assertEquals("Sommer", SpotifyLinkParser.suggestedName("Listen to Road Trip on Spotify", "Sommer"))
        // If nothing is left after removing the wrapper and the link, the result is null.
        assertNull(SpotifyLinkParser.suggestedName("Spotify https://open.spotify.com/playlist/37i9dQZF1DX9wC1KY45plY"))
    }

    @Test
    fun relevanceNeedsARegionOrRouteAndNewRelevantSkipsAnnouncedIds() {
        val a1 = report("a1", Motorway.A1, AustrianState.TIROL)
        val wien = report("wien", Motorway.A12, AustrianState.WIEN)
        val other = report("other", Motorway.A12, AustrianState.TIROL)
        // With no regions and no routes nothing is relevant, not even a report on A1.
        assertFalse(RelevanceFilter.isRelevant(a1, emptySet(), emptySet()))
        // a1 matches the A1 route but its id is already announced. other matches neither set. That
        // leaves wien, relevant by its state.
        assertEquals(
            listOf(wien),
            RelevanceFilter.newRelevant(listOf(a1, wien, other), setOf(AustrianState.WIEN), setOf(Motorway.A1), setOf("a1")),
        )
    }

    @Test
    fun onlyRoutesQueryTheStatesTheyRunThrough() {
        // Routes alone expand to the states they pass, so S16 gives Tirol and Vorarlberg. Once a
        // region is chosen, only the chosen regions are queried.
        assertEquals(setOf(AustrianState.TIROL, AustrianState.VORARLBERG), RegionQuery.regionsToQuery(emptySet(), setOf(Motorway.S16)))
        assertEquals(setOf(AustrianState.WIEN), RegionQuery.regionsToQuery(setOf(AustrianState.WIEN), setOf(Motorway.S16)))
    }

    @Test
    fun intervalsOutsideTheAllowedOnesBecomeTheDefault() {
        assertEquals(30, UserSettings.coerceInterval(30))
        // 30 is an allowed value and is kept. 7 is not, so the default 10 comes back.
        assertEquals(10, UserSettings.coerceInterval(7))
    }

    @Test
    fun roadNumbersMatchMotorwayCodesPreferringTheWatchedOnes() {
        // Matching ignores case, hyphens and spaces ("a-1", "S 1") and skips codes like E55. With
        // no watched routes the result here is A1.
        assertEquals(Motorway.A1, RoadNumbers.match(listOf("E55", "a-1", "S 1")))
        // When S1 is watched it wins over A1 in the same list.
        assertEquals(Motorway.S1, RoadNumbers.match(listOf("E55", "a-1", "S 1"), setOf(Motorway.S1)))
        // A123 does not count as A1, so a code must match whole, not by prefix.
        assertNull(RoadNumbers.match(listOf("A123", "B17")))
    }

    @Test
    fun boxesAreSentAsLonLatPairsAndSplitIntoSmallTiles() {
        // Written as minLon,minLat,maxLon,maxLat with five decimals each.
        assertEquals("16.18000,48.12000,16.58000,48.32000", BoundingBox(16.18, 48.12, 16.58, 48.32).toParam())
        val tiles = BoundingBox(14.45, 47.42, 17.16, 49.02).tiles()
        // A box this large is cut into several tiles, each no larger than MAX_TILE_KM2.
        assertTrue(tiles.size > 1 && tiles.all { it.areaKm2() <= BoundingBox.MAX_TILE_KM2 })
    }

    @Test
    fun announcementsNameThePlaceTheyHave() {
        // Local helper that fixes A2, Kärnten and the text "Stau". The result is a pair of title
        // and spoken text.
        fun say(from: String?, to: String?, severity: Severity = Severity.STAU, delay: Int? = 600, length: Double? = 800.0) =
            germanAnnouncement(Motorway.A2, AustrianState.KAERNTEN, severity, from, to, delay, length, "Stau")
        assertEquals(
            "Stau auf der A2" to "Auf der A2 Südautobahn bei Villach. Die Verzögerung beträgt etwa 10 Minuten. Betroffen sind rund 800 Meter.",
            say("Villach", "villach"),
        )
        // A destination alone gives "Richtung", and a null delay and length drop those sentences.
        assertEquals("Auf der A2 Südautobahn Richtung Graz.", say(null, "Graz", delay = null, length = null).second)
        assertEquals(
            "Auf der A2 Südautobahn in Kärnten. Gesperrt.",
            germanAnnouncement(Motorway.A2, AustrianState.KAERNTEN, Severity.SPERRUNG, null, " ", 900, 100.0, "Gesperrt").second,
        )
    }

    @Test
    fun incidentsWithoutCategoryOrMotorwayAreDroppedAndMissingIdsStayStable() {
        // The first incident has no iconCategory and the second only the road B1, so both are
        // dropped. Category 9 maps to BAUSTELLE.
        val json = """{"incidents":[
            {"properties":{"roadNumbers":["A1"]}},
            {"properties":{"iconCategory":6,"roadNumbers":["B1"]}},
            {"properties":{"iconCategory":9,"from":"Wels","to":"Linz","roadNumbers":["A25"]}}]}"""
        val first = TomTomIncidentParser.parse(json, AustrianState.OBEROESTERREICH).single()
        assertEquals(Severity.BAUSTELLE, first.severity)
        assertTrue(first.id.startsWith("tomtom:"))
        // Without an id in the JSON, parsing twice gives the same generated id, so the
        // announced-id check can recognise the incident on a later poll.
        assertEquals(first.id, TomTomIncidentParser.parse(json, AustrianState.OBEROESTERREICH).single().id)
    }

    @Test
    fun pollingStopsOnRejectedKeyLimitOrNoNetworkAndSkipsOtherFailures() {
        val ok = TomTomCallResult.Ok("""{"incidents":[{"properties":{"id":"x","iconCategory":1,"roadNumbers":["A4"]}}]}""")
        val start = TomTomPollState()
        for (failure in listOf(TomTomCallResult.HttpError(500, ""), TomTomCallResult.Ok("kein JSON"))) {
            // A 500 error and unparseable JSON leave the state unchanged, and polling goes on with
            // the next call.
            assertEquals(start, start.absorb(failure, AustrianState.WIEN, emptySet()))
        }
        // 403, 429 and a network error set stop. A stopped state then ignores every later result,
        // even a good one.
        for (stop in listOf(TomTomCallResult.HttpError(403, ""), TomTomCallResult.HttpError(429, ""), TomTomCallResult.NetworkError("x"))) {
            val stopped = start.absorb(stop, AustrianState.WIEN, emptySet())
            assertTrue(stopped.stop)
            assertEquals(stopped, stopped.absorb(ok, AustrianState.WIEN, emptySet()))
        }
        // A good response marks success and prefixes the incident id with tomtom:.
        val read = start.absorb(ok, AustrianState.WIEN, emptySet())
        assertTrue(read.hadSuccess)
        assertEquals("tomtom:x", read.reports.single().id)
    }
}
