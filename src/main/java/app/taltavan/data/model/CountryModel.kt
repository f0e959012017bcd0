/*
 * One row of the Room table country, keyed by the two-letter code. LocalDB seeds it from a CSV
 * resource with flagUrl set to NULL, and a length is left NULL when its CSV field is not a number.
 */
package app.taltavan.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "country")
data class CountryModel(
    @PrimaryKey val code2Digit: String,
    val name: String,
    val dialingCode: String,
    val flagUrl: String?,
    val maxMobileNumberLength: Int?,
    val minMobileNumberLength: Int?
)
