/*
 * Checks the browse-side data layer against the test backend. It covers reference lists, videos
 * near a point, paging under a locale that writes decimals with a comma, parsing of category and
 * booking-question responses, offer details, and download failures. setUp resets the category,
 * currency and destination controllers, so each test loads them afresh instead of reading state
 * left by an earlier test. Loads go through the controllers' listener APIs, wrapped by loaded and
 * waited on with awaitMain, and the tests then read back what the controllers have kept. Two tests
 * feed hand-built JSON straight into the parsing functions without any network call.
 */
package com.melvonix.android.vidi.data

import android.content.Context
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.CategoryVidiDataController
import com.melvonix.android.vidi.data.controller.CurrencyDataController
import com.melvonix.android.vidi.data.api.transformVidiCategoriesResponse
import com.melvonix.android.vidi.data.controller.DestinationDataController
import com.melvonix.android.vidi.data.controller.MontageDataController
import com.melvonix.android.vidi.data.controller.OfferDataController
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.controller.VariantBookingQuestionDataController
import com.melvonix.android.vidi.data.controller.VideoDataController
import com.melvonix.android.vidi.data.extension.getTitleWithRangePax
import com.melvonix.android.vidi.data.extension.loadUserProfiles
import com.melvonix.android.vidi.data.model.CategoryVidi
import com.melvonix.android.vidi.data.model.Currency
import com.melvonix.android.vidi.data.model.Destination
import com.melvonix.android.vidi.data.model.Location
import com.melvonix.android.vidi.data.model.Offer
import com.melvonix.android.vidi.data.model.UserProfile
import com.melvonix.android.vidi.data.model.Video
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowseDataTest {
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = setUpVidiData()
        // These three resets make referenceDataIsLoadedAndCached observe a real load rather than
        // earlier results.
        CategoryVidiDataController.resetController()
        CurrencyDataController.resetController()
        DestinationDataController.resetController()
    }

    @Test
    fun referenceDataIsLoadedAndCached() {
        var tags: List<CategoryVidi>? = null
        var currencies: List<Currency>? = null
        var destinations: List<Destination>? = null
        CategoryVidiDataController.loadCategoryVidis(context, listener = loaded { tags = it })
        CurrencyDataController.loadCurrencies(context, listener = loaded { currencies = it })
        DestinationDataController.loadDestinations(context, listener = loaded { destinations = it })
        // The three loads are issued together, and the wait ends only once all three callbacks
        // have filled their lists.
        awaitMain { tags != null && currencies != null && destinations != null }

        // The ids are sorted so that only the set of ids is checked, not the order in which they
        // arrived.
        assertEquals(listOf(1, 2, 3, 4, 108), tags!!.map { it.id }.sorted())
        assertEquals("Food", CategoryVidiDataController.getCategoryVidiById(1)?.name)
        assertEquals("RM", CurrencyDataController.getCurrencyByCode("MYR")?.symbol)
        // The fragment is lowercase while the stored name is capitalised, so the lookup matches
        // parts of names regardless of case.
        assertEquals(listOf("Bali"), DestinationDataController.getDestinations("bal").map { it.name })
    }

    @Test
    fun videosNearACoordinateComeWithTheirLocationsOffersAndOwners() {
        // The Twin Towers and Jalan Alor are within 5 km of the city centre, Batu Caves is 11 km away.
        val centre = Location("Kuala Lumpur", 0).apply { latitude = 3.139; longitude = 101.6869 }
        var videos: List<Video>? = null
        // distance is the 5 km radius described above, measured around the centre.
        VideoDataController.loadVideos(context, location = centre, distance = 5f, listener = loaded { videos = it })
        awaitMain { videos != null }

        // Only the videos inside the radius come back, and sorting makes the check independent of
        // order.
        assertEquals(listOf(1, 2, 4, 10), videos!!.map { it.id }.sorted())
        val atTowers = videos!!.first { it.id == 1 }
        assertEquals("Petronas Twin Towers", atTowers.location?.name)
        assertEquals(listOf(1), atTowers.offers?.map { it.id })
        // A video with no place makes no montage; the others keep theirs.
        val montages = MontageDataController.processVideosIntoMontages(videos!!)
        // Appending a video that has only an id and no place must leave the montage count
        // unchanged.
        assertEquals(montages.size, MontageDataController.processVideosIntoMontages(videos!! + Video(99)).size)

        var owners: List<UserProfile>? = null
        // The owners are attached to the videos in the list, which is why atTowers, taken from the
        // same list, has its profile afterwards.
        UserProfileDataController.loadUserProfiles(context, videos!!) { list, error -> assertNull(error); owners = list }
        awaitMain { owners != null }
        assertEquals("Aisha", atTowers.userProfile?.firstName)
    }

    @Test
    fun aLaterPageSkipsTheVideosBeforeIt_alsoWhereDecimalsTakeAComma() {
        val centre = Location("Kuala Lumpur", 0).apply { latitude = 3.139; longitude = 101.6869 }
        // The default locale is saved so finally can restore it; without that, later tests in the
        // same JVM would run with German formatting.
        val locale = Locale.getDefault()
        // In this locale, formatting writes 3.139 as 3,139, and the paged request must still come
        // back correctly.
        Locale.setDefault(Locale.GERMANY)
        try {
            var page: List<Video>? = null
            // Worked example: four videos lie within 5 km, so offset 3 skips three of them and
            // exactly one remains.
            VideoDataController.loadVideos(context, location = centre, distance = 5f, offset = 3, listener = loaded { page = it })
            awaitMain { page != null }
            assertEquals(1, page!!.size)
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun eachCategoryKeepsItsOwnParent_andEachVariantQuestionLinkItsOwnKey() {
        // Tag 5 has its own parent_id 1, while tag 6 has none and should take the response's
        // top-level parent_id 2.
        val tags = JSONArray().put(JSONObject().put("id", 5).put("parent_id", 1)).put(JSONObject().put("id", 6))
        val resource = VidiRestClient.shared(context).transformVidiCategoriesResponse(JSONObject().put("tags", tags).put("parent_id", 2))
            .getJSONArray("resource")
        // The parents are read back in order as parent_category_id: 1 for the first tag and 2 for
        // the second.
        assertEquals(listOf(1, 2), (0..1).map { resource.getJSONObject(it).getInt("parent_category_id") })

        // Each row's variant_id must stay paired with its own booking_question_id.
        VariantBookingQuestionDataController.processResponse(JSONArray()
            .put(JSONObject().put("variant_id", 1).put("booking_question_id", 23))
            .put(JSONObject().put("variant_id", 12).put("booking_question_id", 3)))
        val links = VariantBookingQuestionDataController.getVariantBookingQuestions().map { it.variantId to it.bookingQuestionId }
        // containsAll is used because the controller may already hold other links.
        assertTrue(links.containsAll(listOf(1 to 23, 12 to 3)))
    }

    @Test
    fun anOfferComesWithItsVariantsAgeBandsAndBookingQuestions() {
        var offers: List<Offer>? = null
        OfferDataController.loadOffers(context, id = 1, listener = loaded { offers = it })
        awaitMain { offers != null }

        // Reads what loadOffers kept; !! fails if offer 1 was not stored.
        val offer = OfferDataController.getOfferById(1)!!
        assertEquals(listOf(11, 12), offer.variants.map { it.id }.sorted())
        val shared = offer.variants.first { it.id == 11 }
        assertEquals(listOf(1, 2), shared.bookingQuestions.map { it.id }.sorted())
        val adult = shared.ageBands.first { it.name == "Adult" }
        assertEquals("US$ 45", adult.price?.formatted)
        // The title combines the variant's name with its traveller range and needs a context to
        // build it.
        assertEquals("Shared tour (1 to 10 pax)", adult.getTitleWithRangePax(context))
    }

    @Test
    fun anUnreachableHostIsNoConnection() {
        var failure: VidiError? = null
        // The host does not resolve, and that must be reported as NO_CONNECTION rather than as
        // some other error type.
        VidiRestClient.shared(context).downloadFile("https://unknown.backend.example/clip.mp4", object : VidiRestClient.DownloadListener {
            override fun onComplete(file: File?, error: VidiError?) {
                failure = error
            }
        })
        awaitMain { failure != null }
        assertEquals(VidiError.ErrorType.NO_CONNECTION, failure!!.errorType)

        // A download whose cache file cannot be written is a failure too.
        failure = null
        // A directory now sits at the path where the download's cache file would be written, so
        // writing that file fails.
        File(context.externalCacheDir, "destination-1.png").mkdirs()
        VidiRestClient.shared(context).downloadFile("https://storage.backend.example/files/destination-1.png", object : VidiRestClient.DownloadListener {
            override fun onComplete(file: File?, error: VidiError?) {
                failure = error
            }
        })
        // Only the arrival of an error is awaited; its type is not checked.
        awaitMain { failure != null }
    }
}
