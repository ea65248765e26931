/*
 * Exercises the JSON adapters through their parse and serialize entry points on Location,
 * CoordinateType and the operation-config types, with no Android class involved.
 */
package org.zaldafen.kotlinparsergenerator

import com.bridevo.mocar.data.CountryEnum
import com.bridevo.mocar.data.OperationConfig
import com.bridevo.mocar.data.OperationConfigResponse
import com.bridevo.mocar.location.CoordinateType
import com.bridevo.mocar.location.Location
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Test

/** The adapter runtime's rules that every server body rests on (plain JUnit: no Android class is touched). */
class JsonAdapterRulesTest {
    @Test
    fun unknownFieldsAreSkippedWholeAndNullOrMissingFieldsKeepTheirDefaults() {
        // extra and more hold nested objects and arrays, one even with its own latitude key, and
        // are skipped whole, so only the top-level 31.2 is taken. speed is a JSON null and
        // cityName is absent, and both stay null.
        val location = Location.parse("""{"extra":{"a":[1,{"latitude":9}]},"latitude":31.2,"speed":null,"more":[[2]],"longitude":121.4}""")
        assertEquals(31.2, location.latitude, 0.0)
        assertEquals(121.4, location.longitude, 0.0)
        assertNull(location.speed)
        assertNull(location.cityName)
        // A top-level array where an object is expected gives Location.empty instead of an error.
        assertEquals(Location.empty, Location.parse("[1,2]"))
        // Only the null adapter turns a JSON null into null.
        assertNull(Location.nullAdapter().parse("null"))
    }

    @Test
    fun arraysReadEachElementAndAnythingElseReadsAsEmpty() {
        // The unknown x in the first element is skipped, and the empty third element keeps the
        // default latitude 0.0.
        val list = Location.arrayAdapter().parse("""[{"latitude":1,"x":{"y":[]}},{"latitude":2},{}]""")
        assertEquals(listOf(1.0, 2.0, 0.0), list.map { it.latitude })
        // An object where an array is expected reads as an empty list.
        assertEquals(emptyList<Location>(), Location.arrayAdapter().parse("""{"latitude":1}"""))
        assertEquals(list, Location.arrayAdapter().parse(Location.arrayAdapter().serialize(list)))
    }

    @Test
    fun intEnumsReadTheirValueAndFallBackToTheDefault() {
        // The value 1 gives GCJ02, while 7 and a JSON null both come back as WGS84.
        assertEquals(CoordinateType.GCJ02, CoordinateType.parse("1"))
        assertEquals(CoordinateType.WGS84, CoordinateType.parse("7"))
        assertEquals(CoordinateType.WGS84, CoordinateType.parse("null"))
        assertEquals("1", CoordinateType.serialize(CoordinateType.GCJ02))
    }

    @Test
    fun theServersConfigSurvivesTheCacheRoundTripWithItsConvertedFields() {
        // The config comes from the envelope's object key. Country 2 reads as Singapore, lang
        // "zh,en" becomes a two-item list, and insuranceOn "Y" becomes true.
        val config = OperationConfigResponse.parse("""{"code":0,"message":"","object":{"stale":0,"country":2,"cityCode":"021",
            "lang":"zh,en","insuranceOn":"Y","isInLaunchedCountry":true,"operationBoundsConfig":[],"depositConfigInfo":{}}}""").data
        assertEquals(CountryEnum.Singapore, config.country)
        assertEquals(listOf("zh", "en"), config.supportedLanguage)
        assertTrue(config.insuranceOn)
        assertEquals("021", config.cityCode)
        // Reparsing the serialized config must give an equal object, so the converted fields must
        // be written back in a form the parser accepts.
        assertEquals(config, OperationConfig.parse(OperationConfig.serialize(config)))
    }
}
