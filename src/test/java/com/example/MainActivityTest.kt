/*
 * Robolectric tests that start MainActivity and drive the real screen, view model and Room
 * database through on-screen text and content descriptions. Robolectric shadows feed in location
 * fixes, permission results and activity results, and read back toasts, the clipboard and started
 * intents. The database and the view model factory outlive each test's application. So clearPins
 * empties the tables before each test on a worker thread, since Room refuses main-thread queries,
 * and forgetApplication resets the factory afterwards. Saves and deletes finish off the UI thread,
 * so tests wait for the expected text before asserting.
 */
package com.example

import android.Manifest.permission.*
import android.app.Activity
import android.content.*
import android.graphics.Bitmap
import android.location.*
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.PinDatabase
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Read on every use, so after recreation it gives the new activity.
     */
    private val activity get() = rule.activity
    private val locationManager get() = activity.application.getSystemService(LocationManager::class.java)!!

    // The database outlives each test's application.
    @Before
    fun clearPins() = PinDatabase.getDatabase(activity).let { database -> thread { database.clearAllTables() }.join() }

    // The view model factory keeps the first application it is given.
    @After
    fun forgetApplication() = AndroidViewModelFactory::class.java.getDeclaredField("_instance").run { isAccessible = true; set(null, null) }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun clickIcon(description: String) = rule.onNodeWithContentDescription(description).performClick()
    /**
     * Finds the editable field whose label, placeholder or current value equals field, then
     * replaces all its text.
     */
    private fun type(field: String, text: String) = rule.onNode(hasText(field) and hasSetTextAction()).performTextReplacement(text)
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun photos() = rule.onAllNodesWithContentDescription("Photo").fetchSemanticsNodes().size
    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(30_000, condition)
    private fun waitFor(text: String) = waitUntil { count(text) > 0 }
    /**
     * Only the latest toast is returned, so each check must follow the action that raised it.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun grantLocation() = shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
    private fun fix(lat: Double, lon: Double) = shadowOf(locationManager).simulateLocation(Location("gps").apply { latitude = lat; longitude = lon })

    // Stands in for the camera or the file picker.
    private fun answer(result: (Intent) -> Intent?) = shadowOf(activity).nextStartedActivityForResult.let {
        // Answers the activity started for a result, camera or file picker, with RESULT_OK and the
        // intent that result builds.
        shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, result(it.intent))
    }

    /**
     * Always types 10 and 20, so every pin added this way shows 10.000000, 20.000000.
     */
    private fun addTyped(name: String) {
        type("Latitude", "10")
        type("Longitude", "20")
        click("Add pin")
        type("Name this place", name)
        click("Save")
        waitFor(name)
    }

    @Test
    fun startsDarkWithHeadingFooterAndNoPins() {
        // The product is 1 only if each of the three texts appears exactly once.
        assertEquals(1, count("GPS Pins") * count("Designed by the GPS Pins team") * count("No saved pins yet"))
        rule.onNode(isToggleable()).assertIsOn()
    }

    @Test
    fun themeChoiceIsKeptForTheNextStart() {
        rule.onNode(isToggleable()).performClick()
        // With true as the default, this passes only if false was written.
        assertFalse(activity.getSharedPreferences("nishan_prefs", 0).getBoolean("dark_mode", true))
        rule.activityRule.scenario.recreate()
        rule.onNode(isToggleable()).assertIsOff()
    }

    @Test
    fun livePositionShowsOnceThereIsAFix() {
        assertEquals(1, count("Getting location…"))
        grantLocation()
        // Runs main-looper work due within ten seconds before the fix arrives.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        fix(12.5, 45.25)
        waitFor("12.500000, 45.250000")
    }

    @Test
    fun capturedFixIsSavedWithItsDetails() {
        grantLocation()
        click("Save current location")
        fix(1.5, 2.5)
        click("Off-road")
        type("Name this place", "Dune camp")
        type("Notes", "near the well")
        click("Save")
        waitFor("Dune camp")
        assertEquals(1, count("Off-road") * count("near the well") * count("1.500000, 2.500000"))
    }

    @Test
    fun refusedPermissionSavesNothing() {
        click("Save current location")
        val request = shadowOf(activity).lastRequestedPermission
        // Both requested permissions come back denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, -1))
        assertEquals(0, count("Add details"))
        assertEquals("Location permission denied", toast())
    }

    @Test
    fun captureWithoutAFixUsesTheFallbackCoordinates() {
        // With GPS off the capture still opens the dialog, and Save stores the fallback
        // coordinates the toast announces.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        grantLocation()
        click("Save current location")
        click("Save")
        waitFor("24.468600, 54.377300")
        assertTrue(ShadowToast.showedToast("Using offline GPS cached coords (Indoor Simulation Mode)"))
    }

    @Test
    fun typedPinsShowNewestFirstAndResetClearsTheFields() {
        addTyped("First")
        addTyped("Second")
        val top = { name: String -> rule.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("Second") < top("First"))
        click("Reset")
        // Once the dialog closes, only the two coordinate fields are editable, and both must be
        // empty.
        val fields = rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().map { it.config[SemanticsProperties.EditableText].text }
        assertEquals(listOf("", ""), fields)
        // north does not parse, so Add pin must not open the dialog.
        type("Latitude", "north")
        type("Longitude", "5")
        click("Add pin")
        assertEquals(0, count("Add details"))
    }

    @Test
    fun pinCoordinatesAreCopiedNavigatedToAndShared() {
        addTyped("Trailhead")
        click("10.000000, 20.000000")
        assertEquals("10.000000, 20.000000", activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        assertEquals("GPS coordinates copied", toast())
        click("Navigate")
        // The geo URI uses plain Double text, so 10 reads as 10.0.
        assertEquals("geo:10.0,20.0?q=10.0,20.0", shadowOf(activity).nextStartedActivity.dataString)
        click("Share")
        // Share opens a chooser that carries the send intent in EXTRA_INTENT.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Trailhead: 10.000000, 20.000000", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun editChangesThePinInPlace() {
        addTyped("Old name")
        clickIcon("Edit")
        // The name field is found by its current value.
        type("Old name", "New name")
        click("Save")
        waitFor("New name")
        // One Edit icon means the save replaced the pin rather than adding a second one.
        rule.onAllNodesWithContentDescription("Edit").assertCountEquals(1)
        assertEquals("Location Updated!", toast())
    }

    @Test
    fun pinsAreDeletedFromHistoryAndFromTheEditDialog() {
        addTyped("Kept a while")
        addTyped("Gone soon")
        // Index 0 is the top row, the newer Gone soon pin.
        rule.onAllNodesWithContentDescription("Delete")[0].performClick()
        waitUntil { count("Gone soon") == 0 }
        assertEquals("Location Removed!", toast())
        clickIcon("Edit")
        click("Delete")
        waitFor("No saved pins yet")
    }

    @Test
    fun cameraPhotoIsSavedShownAndRemovable() {
        addTyped("Pictured")
        clickIcon("Edit")
        click("Take photo")
        answer { request ->
            val photo = activity.contentResolver.openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!)!!
            // BitmapFactory reads the PNG bytes despite the file's .jpg name.
            photo.use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            null
        }
        // The dialog thumbnail opens the viewer, whose Close icon returns to the still-open
        // dialog.
        clickIcon("Photo")
        clickIcon("Close")
        click("Save")
        waitUntil { photos() == 1 }
        clickIcon("Photo")
        // Opened from a row, the viewer's close icon has a different description.
        clickIcon("Close full screen image")
        clickIcon("Edit")
        clickIcon("Remove photo")
        click("Save")
        waitUntil { photos() == 0 }
    }

    @Test
    fun importStoresEachEntryAndReportsABadOne() {
        // Writes json to a cache file and returns its file URI as the picker result.
        val import = { json: String ->
            click("Import")
            answer { Intent().setData(Uri.fromFile(File(activity.cacheDir, "backup.json").apply { writeText(json) })) }
        }
        import("""[{"latitude":1,"longitude":2,"timestamp":1,"category":"A","customName":"Lake"},
            {"latitude":3,"longitude":4,"timestamp":2,"category":"B","customName":"Ridge"}]""")
        waitFor("Ridge")
        assertEquals(1, count("Lake"))
        assertEquals("Imported 2 pins", toast())
        import("""[{"latitude":5,"longitude":6,"timestamp":3,"category":"C","customName":"Cove"},{"latitude":7}]""")
        waitFor("Cove")
        assertTrue(toast().contains("longitude"))
    }
}
