/*
 * Unit-tests the data layer without the app's screens. It checks the shared GSON instance's
 * handling of loose booleans, dates and Optionals, QuestMapper's type-code table and its dropping
 * of unmappable quests, and the geofence transitions and automated-collection flag derived from
 * quest type. It also checks Parcel round trips of Quest and its geofences. One JSON quest mixes
 * number and string booleans, empty-string dates and ISO dates with and without milliseconds. It
 * feeds most checks through the model getter, which parses it again on every read.
 */
package com.pi.sidequest.rules

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_DWELL
import com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.pi.gson.deserializers.DateTimeSerializerDeserializer
import com.pi.gson.deserializers.DateTimeSerializerDeserializer.DateTimeFormatOption
import com.pi.gson.deserializers.LocalDateSerializerDeserializer
import com.pi.gson.deserializers.LocalDateSerializerDeserializer.LocalDateFormatOption
import com.pi.sidequest.core.enumerations.QuestType.*
import com.pi.sidequest.core.mappers.QuestMapper
import com.pi.sidequest.core.models.Quest
import com.pi.sidequest.core.models.QuestGeofence
import com.pi.sidequest.core.models.TokenGeofence
import com.pi.sidequest.core.network.NetworkInstance.GSON
import com.pi.sidequest.core.network.models.QuestModel
import java.util.Optional
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelRulesTest {
    /**
     * Type 10 maps to CROWD, which the geofence checks below rely on.
     */
    private val json = """{"id":"9","name":"Crowd","subtitle":"S","location":{"latitude":45.0,"longitude":15.0},
        "instructions":null,"radius":100,"type":10,"rewards":[{"id":"5","name":"P","type":2,"amount":1,"details":"d",
        "vendor":"v","entries":0,"redemption_code":"","redemption_qr_code":"","expiration_date":"2030-01-01T00:00:00.000Z",
        "is_winner":1,"is_redeemed":"false","raffle_draw_date":"","instant_odds_of_winning":null,"contribution_target":3}],
        "tokens":[{"id":7,"title":"T","radius":30.0,"location":{"latitude":45.001,"longitude":15.0},"message":"m",
        "hint":null,"beacon":{"beacon_address":"b9407f30-f5f8-466e-aff9-25556b57fe6d","beacon_major":"0x0001",
        "beacon_minor":null},"end_date":"","is_found":1,"is_active":"true"}],"start_date":"2020-05-01T10:00:00.000Z",
        "end_date":"2030-05-01T10:00:00Z","has_ended":0,"recharge_time_hours":null,"recharge_completion":"",
        "is_joined":"TRUE","contributions_progress":2}"""
    /**
     * Being a getter, it gives each use a freshly parsed QuestModel, so copies made in one test
     * cannot leak into another.
     */
    private val model get() = GSON.fromJson(json, QuestModel::class.java)

    @Test
    fun gsonReadsIntAndStringBooleansIsoAndEmptyDatesAndRoundTrips() {
        val m = model
        // has_ended is 0, so it reads false. is_joined "TRUE" and is_found 1 both read true.
        assertFalse(m.hasEnded)
        assertTrue(m.isJoined && m.tokens[0].isFound && m.tokens[0].isActive && m.prizes[0].isWinner)
        assertFalse(m.prizes[0].isRedeemed)
        // Each of these fields was an empty string in the JSON. The elvis chain is null only if
        // all three parsed to null.
        assertNull(m.tokens[0].endDate ?: m.rechargeCompletion ?: m.prizes[0].drawDate)
        // Millis are compared because Joda DateTime equality also compares the zone, which the
        // parsed value may not share with DateTime.parse.
        assertEquals(DateTime.parse("2020-05-01T10:00:00Z").millis, m.startDate.millis)
        // Writing and reading back gives an equal model, so the writers emit forms that the
        // readers accept.
        assertEquals(m, GSON.fromJson(GSON.toJson(m), QuestModel::class.java))
    }

    @Test
    fun adapterBranches() {
        // any non-zero number is true; of strings only "true" is
        assertEquals(listOf(true, false, true, true, false, true, false),
            GSON.fromJson("[1,0,-2,\"TRUE\",\"1\",true,false]", BooleanArray::class.java).toList())
        // A fractional number is neither rounded nor treated as non-zero; it fails the parse.
        assertThrows(NumberFormatException::class.java) { GSON.fromJson("[1.5]", BooleanArray::class.java) }
        // Booleans are written back as JSON true, not as numbers.
        assertEquals("[true]", GSON.toJson(booleanArrayOf(true)))

        // The adapter is called directly, without a Gson instance, and the null type and context
        // arguments show it needs neither.
        val dates = DateTimeSerializerDeserializer(DateTimeFormatOption.YYYY_MM_DD_HH_MM_SS)
        val at = DateTime(2020, 5, 1, 10, 30)
        // The pattern pads seconds to :00 and puts a space between the date and the time.
        assertEquals("2020-05-01 10:30:00", dates.serialize(at, null, null).asString)
        assertEquals(at, dates.deserialize(dates.serialize(at, null, null), null, null))
        // A null DateTime is written as an empty string rather than JSON null, which mirrors empty
        // strings being read as null.
        assertEquals("", dates.serialize(null, null, null).asString)

        val days = GsonBuilder().registerTypeAdapter(LocalDate::class.java,
            LocalDateSerializerDeserializer(LocalDateFormatOption.DD_MM_YYYY)).create()
        // The day comes first in this pattern, so 01-05-2020 is the first of May, and an empty
        // string reads as a null LocalDate.
        assertEquals(LocalDate(2020, 5, 1), days.fromJson("\"01-05-2020\"", LocalDate::class.java))
        assertNull(days.fromJson("\"\"", LocalDate::class.java))
        assertEquals("\"01-05-2020\"", days.toJson(LocalDate(2020, 5, 1)))

        // The anonymous TypeToken keeps the generic element type, which Gson needs to choose the
        // Optional adapter.
        val optionals = object : TypeToken<MutableList<Optional<Int>>>() {}.type
        // A JSON null becomes Optional.empty rather than a null element, and Optional.empty is
        // written back as null.
        assertEquals(listOf(Optional.empty(), Optional.of(5)), GSON.fromJson<MutableList<Optional<Int>>>("[null,5]", optionals))
        assertEquals("[null,5]", GSON.toJson(listOf(Optional.empty(), Optional.of(5)), optionals))
    }

    @Test
    fun mapperCodesAndTypeRules() {
        val mapper = QuestMapper()
        // Codes 2 and 5 both map to LOCATION.
        mapOf(1 to TRAIL, 2 to LOCATION, 4 to HIDDEN, 5 to LOCATION, 6 to EVENT, 8 to TRIGGER, 9 to TRAFFIC,
            10 to CROWD, 11 to RECHARGE, 12 to TRIVIA).forEach { (code, type) ->
            assertEquals(type, mapper.mapQuestType(code).type)
        }
        // Gaps in the table, and 0 and 13 just past its ends, are rejected rather than mapped to a
        // default type.
        listOf(0, 3, 7, 13).forEach { assertThrows(IllegalArgumentException::class.java) { mapper.mapQuestType(it) } }
        val m = model
        // an unknown quest code or prize code drops that quest only
        val mapped = mapper.mapEntities(listOf(m.copy(type = 3), m.copy(prizes = listOf(m.prizes[0].copy(type = 5))), m.copy(type = 1)))
        assertEquals(listOf(TRAIL), mapped.map { it.type.type })

        // tokens of quests with exit events also report exits; automated quests collect on their own
        val crowd = mapper.mapEntity(m)!!
        val trail = mapped[0]
        // The sample is CROWD, whose token geofence watches both dwell and exit, while TRAIL's
        // watches dwell only.
        assertEquals(GEOFENCE_TRANSITION_DWELL or GEOFENCE_TRANSITION_EXIT,
            TokenGeofence(crowd.tokens[0], crowd).buildGeofence().transitionTypes)
        assertEquals(GEOFENCE_TRANSITION_DWELL, TokenGeofence(trail.tokens[0], trail).buildGeofence().transitionTypes)
        // CROWD and TRAIL both collect automatically, while LOCATION, code 2, does not.
        assertTrue(crowd.isAutomatedCollection && trail.isAutomatedCollection)
        assertFalse(mapper.mapEntity(m.copy(type = 2))!!.isAutomatedCollection)
    }

    /**
     * Round-trips a Parcelable through a single Parcel. The int written after the object must be
     * the next value read, which proves createFromParcel consumed exactly the bytes that
     * writeToParcel wrote.
     */
    private fun <T : Parcelable> T.parcelled(creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        writeToParcel(parcel, 0)
        parcel.writeInt(42)
        // Rewinds the parcel so reading starts at the first written byte.
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { assertEquals(42, parcel.readInt()) }
    }

    @Test
    fun questAndGeofencesSurviveParcels() {
        val quest = QuestMapper().mapEntity(model)!!
        assertEquals(quest, quest.parcelled(Quest.CREATOR))
        // The copy fills fields the sample left null and nulls contributionsProgress, so both the
        // present and absent side of these nullable fields is parcelled.
        val filled = quest.copy(rechargeTimeHours = 2, rechargeCompletion = DateTime(2030, 1, 1, 0, 0),
            contributionsProgress = null, instructions = "i")
        assertEquals(filled, filled.parcelled(Quest.CREATOR))

        val token = TokenGeofence(quest.tokens[0], quest)
        // TokenGeofence equality is by id alone, so the fields are compared through toString
        listOf(token, token.copy(tokenBeacon = null)).forEach {
            assertEquals(it.toString(), it.parcelled(TokenGeofence.CREATOR).toString())
        }
        val fence = QuestGeofence(quest)
        assertEquals(fence, fence.parcelled(QuestGeofence.CREATOR))
    }
}
