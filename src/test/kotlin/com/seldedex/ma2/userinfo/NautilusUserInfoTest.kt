/*
 * Runs NautilusUserInfo's attribute and survey calls against the stub server as a member, building
 * each upload with its updater class. For both kinds, build() returns an upload object once an
 * edit differs from what was loaded, and null when the edits match it; the test checks both cases.
 * Each upload is followed by a fresh load, so the values checked are the ones the stub sent back.
 */
package com.seldedex.ma2.userinfo

import com.seldedex.ma2.api.initializeNautilusAppForMember
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.stubs.server.StubServer
import com.seldedex.ma2.userinfo.entity.NautilusUserGenderType
import com.seldedex.ma2.util.geo.NautilusPrefectureCode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NautilusUserInfoTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        initializeNautilusAppForMember()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun attributesAndSurveyAnswersAreSentAndLoadedBack() = runBlocking {
        // attributes: edited as UserAttributeActivity does, uploaded, read back
        val updater = NautilusUserAttributeUpdater(NautilusUserInfo.loadUserAttribute())
        updater.setGender(NautilusUserGenderType.FEMALE)
        updater.setBirthday(NautilusZonedDateTime("1990-04-01T00:00:00+09:00"))
        updater.setPrefecture(NautilusPrefectureCode.KYOTO)
        NautilusUserInfo.uploadUserAttribute(updater.build()!!)

        val attribute = NautilusUserInfo.loadUserAttribute()
        assertEquals(NautilusUserGenderType.FEMALE, attribute.gender)
        // The birthday comes back as a slash-separated date, without the time or offset that was
        // set.
        assertEquals("1990/04/01", attribute.birthday)
        assertEquals(NautilusPrefectureCode.KYOTO, attribute.prefecture)
        // Setting the gender that is already stored is no change, so build() returns null.
        assertNull(NautilusUserAttributeUpdater(attribute).apply { setGender(NautilusUserGenderType.FEMALE) }.build())

        // survey: one single and one multiple selection answered, uploaded, read back
        val survey = NautilusUserInfo.loadUserEnquetes().enqueteGroupList!!.single()
        // Destructuring takes the first two items, so the group must hold at least two.
        val (single, multiple) = survey.items
        val enqueteUpdater = NautilusUserEnqueteUpdater(listOf(survey))
        // selectedItem and selectedItems read back exactly these numbers after the round trip.
        enqueteUpdater.selectItem(single, 2)
        enqueteUpdater.selectItems(multiple, listOf(1, 3))
        NautilusUserInfo.uploadUserEnquete(enqueteUpdater.build()!!)

        val answered = NautilusUserInfo.loadUserEnquetes().enqueteGroupList!!.single()
        assertEquals(2, answered.items[0].selectedItem)
        assertEquals(listOf(1, 3), answered.items[1].selectedItems)
        // answering what is already stored is no change
        assertNull(NautilusUserEnqueteUpdater(listOf(answered)).apply { selectItem(answered.items[0], 2) }.build())
    }
}
