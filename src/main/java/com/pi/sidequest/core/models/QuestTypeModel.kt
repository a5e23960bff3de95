/*
 * Maps each QuestType to a bundle of Android resource IDs: a medallion drawable, four token marker
 * drawables covering the collected/uncollected and active/nonactive states, and a directive text
 * resource. The model can also travel through a Parcel. The companion's create picks the bundle
 * through an exhaustive when, with one private builder per type. writeToParcel writes the enum
 * name and then six ints, and Creator.createFromParcel reads them back by position, so these two
 * methods must change together.
 */
package com.pi.sidequest.core.models

import android.os.Parcel
import android.os.Parcelable
import com.pi.sidequest.R
import com.pi.sidequest.core.enumerations.QuestType

/**
 * View model class for holding attributes of said quest type
 */
data class QuestTypeModel(
    val type: QuestType,
    val questMedallion: Int,
    val tokenMarkerUncollected: Int,
    val tokenMarkerCollected: Int,
    val tokenMarkerUncollectedNonactive: Int,
    val tokenMarkerCollectedNonactive: Int,
    val questDirective: Int
) : Parcelable {

    /**
     * Field order here is the wire format. Adding a field means adding a write here and a matching
     * read at the same position in createFromParcel. The type is stored by name, so reordering the
     * enum constants is harmless, but renaming one breaks valueOf for parcels written before the
     * rename.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeInt(questMedallion)
        parcel.writeInt(tokenMarkerUncollected)
        parcel.writeInt(tokenMarkerCollected)
        parcel.writeInt(tokenMarkerUncollectedNonactive)
        parcel.writeInt(tokenMarkerCollectedNonactive)
        parcel.writeInt(questDirective)
    }

    /**
     * Returns 0 because only a string and ints are written, and none of them is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Rebuilds models from parcels and allocates typed arrays for the framework. It is reached
     * only through the CREATOR field below.
     */
    class Creator : Parcelable.Creator<QuestTypeModel> {

        /**
         * Reads the values back in the order they were written: name, medallion, the four markers,
         * then the directive. The !! throws if the string read is null, and valueOf throws
         * IllegalArgumentException if the name matches no QuestType constant.
         */
        override fun createFromParcel(parcel: Parcel): QuestTypeModel {
            return QuestTypeModel(
                QuestType.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        /**
         * Slots start as null for the caller to fill, so newArray(3) yields [null, null, null].
         */
        override fun newArray(size: Int): Array<QuestTypeModel?> {
            return arrayOfNulls(size)
        }

    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<QuestTypeModel> = Creator()

        /**
         * The when is an expression with no else branch, so adding a QuestType constant fails to
         * compile until a builder is wired in here. Each call returns a new instance, and two
         * calls for the same type are equal under data class equality. For example,
         * create(QuestType.CROWD) gives ic_quest_crowd with directive_crowd.
         */
        fun create(questType: QuestType): QuestTypeModel {
            return when (questType) {
                QuestType.TRIVIA -> createTriviaViewModel()
                QuestType.LOCATION -> createLocationViewModel()
                QuestType.HIDDEN -> createHiddenViewModel()
                QuestType.TRIGGER -> createTriggerViewModel()
                QuestType.RANDOM -> createRandomViewModel()
                QuestType.TRAIL -> createTrailViewModel()
                QuestType.TRAFFIC -> createTrafficViewModel()
                QuestType.CROWD -> createCrowdViewModel()
                QuestType.EVENT -> createEventViewModel()
                QuestType.RECHARGE -> createRechargeViewModel()
            }
        }

        /**
         * Every builder passes its arguments in constructor order: medallion, uncollected,
         * collected, uncollected nonactive, collected nonactive, then directive. Swapping two
         * drawable IDs still compiles, because they are all Int.
         */
        private fun createTriviaViewModel(): QuestTypeModel {
            return QuestTypeModel(
                QuestType.TRIVIA,
                R.drawable.ic_quest_trivia,
                R.drawable.ic_token_trivia_uncollected,
                R.drawable.ic_token_trivia_collected,
                R.drawable.ic_token_trivia_uncollected_nonactive,
                R.drawable.ic_token_trivia_collected_nonactive,
                R.string.directive_trivia
            )
        }

        private fun createLocationViewModel(): QuestTypeModel {
            return QuestTypeModel(
                QuestType.LOCATION,
                R.drawable.ic_quest_location,
                R.drawable.ic_token_location_uncollected,
                R.drawable.ic_token_location_collected,
                R.drawable.ic_token_location_uncollected_nonactive,
                R.drawable.ic_token_location_collected_nonactive,
                R.string.directive_location
            )
        }

        private fun createHiddenViewModel(): QuestTypeModel {
            return QuestTypeModel(
                QuestType.HIDDEN,
                R.drawable.ic_quest_hidden,
                R.drawable.ic_token_hidden_uncollected,
                R.drawable.ic_token_hidden_collected,
                R.drawable.ic_token_hidden_uncollected_nonactive,
                R.drawable.ic_token_hidden_collected_nonactive,
                R.string.directive_hidden
            )
        }

        private fun createTriggerViewModel(): QuestTypeModel {
            return QuestTypeModel(
                QuestType.TRIGGER,
                R.drawable.ic_quest_trigger,
                R.drawable.ic_token_trigger_uncollected,
                R.drawable.ic_token_trigger_collected,
                R.drawable.ic_token_trigger_uncollected_nonactive,
                R.drawable.ic_token_trigger_collected_nonactive,
                R.string.directive_trigger
            )
        }

        /**
         * Keeps its own random drawables but shares the directive_hidden text with HIDDEN.
         */
        private fun createRandomViewModel(): QuestTypeModel {
            return QuestTypeModel(
                QuestType.RANDOM,
                R.drawable.ic_quest_random,
                R.drawable.ic_token_random_uncollected,
                R.drawable.ic_token_random_collected,
                R.drawable.ic_token_random_uncollected_nonactive,
                R.drawable.ic_token_random_collected_nonactive,
                R.string.directive_hidden
            )
        }

        /**
         * Keeps its own trail drawables but shares the directive_location text with LOCATION.
         */
        private fun createTrailViewModel(): QuestTypeModel {
            return QuestTypeModel(
                QuestType.TRAIL,
                R.drawable.ic_quest_trail,
                R.drawable.ic_token_trail_uncollected,
                R.drawable.ic_token_trail_collected,
                R.drawable.ic_token_trail_uncollected_nonactive,
                R.drawable.ic_token_trail_collected_nonactive,
                R.string.directive_location
            )
        }

        private fun createTrafficViewModel(): QuestTypeModel {
            return QuestTypeModel(
                QuestType.TRAFFIC,
                R.drawable.ic_quest_traffic,
                R.drawable.ic_token_traffic_uncollected,
                R.drawable.ic_token_traffic_collected,
                R.drawable.ic_token_traffic_uncollected_nonactive,
                R.drawable.ic_token_traffic_collected_nonactive,
                R.string.directive_traffic
            )
        }

        private fun createCrowdViewModel(): QuestTypeModel {
            return QuestTypeModel(
                QuestType.CROWD,
                R.drawable.ic_quest_crowd,
                R.drawable.ic_token_crowd_uncollected,
                R.drawable.ic_token_crowd_collected,
                R.drawable.ic_token_crowd_uncollected_nonactive,
                R.drawable.ic_token_crowd_collected_nonactive,
                R.string.directive_crowd
            )
        }

        private fun createEventViewModel(): QuestTypeModel {
            return QuestTypeModel(
                QuestType.EVENT,
                R.drawable.ic_quest_event,
                R.drawable.ic_token_event_uncollected,
                R.drawable.ic_token_event_collected,
                R.drawable.ic_token_event_uncollected_nonactive,
                R.drawable.ic_token_event_collected_nonactive,
                R.string.directive_event
            )
        }

        /**
         * questDirective holds an R.plurals ID here, while every other builder passes an R.string
         * ID. Code that resolves the directive therefore needs a quantity lookup for RECHARGE
         * rather than a plain string lookup.
         */
        private fun createRechargeViewModel(): QuestTypeModel {
            return QuestTypeModel(
                QuestType.RECHARGE,
                R.drawable.ic_quest_recharge,
                R.drawable.ic_token_recharge_uncollected,
                R.drawable.ic_token_recharge_collected,
                R.drawable.ic_token_recharge_uncollected_nonactive,
                R.drawable.ic_token_recharge_collected_nonactive,
                R.plurals.directive_recharge
            )
        }

    }

}
