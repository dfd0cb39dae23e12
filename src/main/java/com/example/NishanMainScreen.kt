/*
 * Draws the pin screen and its two dialogs in Compose, turning taps into PinViewModel calls and
 * listing the pins the view model emits. NishanMainScreen owns the shared state: details picks the
 * details dialog's pin and mode, and fullScreenImage picks the photo that fills the screen. A pin
 * reaches PinDetailsDialog from a location capture, from the typed coordinate fields or from a
 * row's Edit button. The dialog edits local copies and, on Save, calls the view model method for
 * its mode. PinImage decodes stored photo URIs wherever a photo shows.
 */
package com.example

import android.Manifest.permission.*
import android.content.*
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.format.DateFormat
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.input.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.graphics.*
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.*
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.Pin
import com.example.ui.PinViewModel
import java.io.File
import java.util.*

/** The details dialog holds a captured fix, typed coordinates or a saved pin. */
private enum class DetailsKind { Captured, Typed, Edit }

/**
 * Locale.US keeps a dot as the decimal mark on any device, and six places are always printed: 12.5
 * and 45.25 give 12.500000, 45.250000. This string is what is shown, copied and shared.
 */
private fun coordinates(latitude: Double, longitude: Double) = String.format(Locale.US, "%.6f, %.6f", latitude, longitude)

private fun toast(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

@Composable
fun NishanMainScreen(isDarkMode: Boolean, onThemeToggle: (Boolean) -> Unit, viewModel: PinViewModel = viewModel()) {
    val context = LocalContext.current
    val pins by viewModel.uiState.collectAsState()
    val location by viewModel.currentLocation.collectAsState()
    val isLoadingLocation by viewModel.isLoadingLocation.collectAsState()
    // Holds the open details dialog's mode and pin; null means no dialog.
    var details by remember { mutableStateOf<Pair<DetailsKind, Pin>?>(null) }
    // Holds the photo URI for the full-screen viewer with the close button content to draw. Rows
    // pass closeFullScreenImageIcon, the details dialog passes closePhotoIcon, and null hides the
    // viewer.
    var fullScreenImage by remember { mutableStateOf<Pair<String, @Composable () -> Unit>?>(null) }
    val latitudeText = rememberTextFieldState()
    val longitudeText = rememberTextFieldState()
    // Read during composition because stringResource can't be called from the click callbacks that
    // build new pins.
    val defaultCategory = stringResource(R.string.category_camping)
    // Opens the dialog for a new pin. Only Edit hands a whole Pin to the view model, so this id 0
    // and timestamp 0 go no further.
    val newPin = { kind: DetailsKind, latitude: Double, longitude: Double ->
        details = kind to Pin(latitude = latitude, longitude = longitude, timestamp = 0, category = defaultCategory)
    }
    val copy = { text: String ->
        context.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("GPS", text))
        toast(context, context.getString(R.string.gps_coordinates_copied))
    }

    // Keyed on the view model, so collecting lasts while this screen and view model stay, turning
    // each message into a toast.
    LaunchedEffect(viewModel) { viewModel.toastEvent.collect { toast(context, it) } }
    // Either grant is enough, so coarse-only access still captures; a fix opens the dialog in
    // Captured mode.
    val locationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
        if (grants.values.any { it }) {
            viewModel.captureCoordinates(onLocationAcquired = { lat, lon -> newPin(DetailsKind.Captured, lat, lon) }, onError = {})
        } else {
            toast(context, context.getString(R.string.location_permission_denied))
        }
    }
    // A cancelled picker gives null and does nothing. Otherwise the whole file is read as text,
    // and importBackupJson answers with a count for the success toast or a message for the error
    // toast.
    val importBackup = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // An unreadable file is reported as a bad one.
            val json = runCatching { context.contentResolver.openInputStream(uri)!!.bufferedReader().use { it.readText() } }
            viewModel.importBackupJson(json.getOrDefault(""), { toast(context, "Imported $it pins") }, { toast(context, it) })
        }
    }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.app_name), Modifier.weight(1f), style = MaterialTheme.typography.headlineMedium)
                Switch(checked = isDarkMode, onCheckedChange = onThemeToggle)
            }
            val here = location?.let { coordinates(it.latitude, it.longitude) }
            Text(here ?: stringResource(R.string.getting_location), Modifier.clickable(enabled = here != null) { here?.let(copy) })
            // Disabled while a fix is being fetched, so a second request can't start during the
            // wait.
            Button(onClick = { locationPermission.launch(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)) }, enabled = !isLoadingLocation) {
                Text(stringResource(if (isLoadingLocation) R.string.getting_location else R.string.save_current_location))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(latitudeText, Modifier.weight(1f), label = { Text(stringResource(R.string.latitude)) })
                OutlinedTextField(longitudeText, Modifier.weight(1f), label = { Text(stringResource(R.string.longitude)) })
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = {
                    val lat = latitudeText.text.toString().toDoubleOrNull()
                    val lon = longitudeText.text.toString().toDoubleOrNull()
                    if (lat != null && lon != null) newPin(DetailsKind.Typed, lat, lon)
                }) { Text("Add pin") }
                OutlinedButton(onClick = { latitudeText.clearText(); longitudeText.clearText() }, content = resetLabel)
                OutlinedButton(onClick = { importBackup.launch("application/json") }) { Text("Import") }
            }
            Text(stringResource(R.string.history), style = MaterialTheme.typography.titleLarge)
            if (pins.isEmpty()) Text(stringResource(R.string.no_saved_pins))
            pins.forEach { pin ->
                val position = coordinates(pin.latitude, pin.longitude)
                Column(Modifier.padding(vertical = 8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(pin.category, Modifier.weight(1f), color = MaterialTheme.colorScheme.primary)
                        IconButton(onClick = { details = DetailsKind.Edit to pin }, content = editIcon)
                        IconButton(onClick = { viewModel.deletePin(pin) }, content = deleteIcon)
                    }
                    if (pin.customName.isNotEmpty()) Text(pin.customName, style = MaterialTheme.typography.titleMedium)
                    if (pin.notes.isNotEmpty()) Text(pin.notes)
                    Text("${stringResource(R.string.time)}: ${DateFormat.format("yyyy-MM-dd HH:mm", pin.timestamp)}")
                    Text(position, Modifier.clickable { copy(position) })
                    pin.imageUri?.let { PinImage(it, Modifier.fillMaxWidth().height(160.dp).clickable { fullScreenImage = it to closeFullScreenImageIcon }) }
                    Row {
                        // Coordinates use Double's own text here, so 10, 20 gives
                        // geo:10.0,20.0?q=10.0,20.0; the query repeats the point for map apps to
                        // mark.
                        TextButton(onClick = {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:${pin.latitude},${pin.longitude}?q=${pin.latitude},${pin.longitude}")))
                        }) { Text(stringResource(R.string.nav_to)) }
                        // An unnamed pin falls back to its category: an Off-road pin at 1.5, 2.5
                        // sends Off-road: 1.500000, 2.500000.
                        TextButton(onClick = {
                            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "${pin.customName.ifEmpty { pin.category }}: $position")
                            context.startActivity(Intent.createChooser(send, null))
                        }) { Text(stringResource(R.string.share)) }
                    }
                }
            }
            Text(stringResource(R.string.footer_designed_by), style = MaterialTheme.typography.labelSmall)
        }
    }

    // Drawn over the screen; onClose sets details to null, which removes the dialog and its local
    // edits.
    details?.let { (kind, pin) ->
        PinDetailsDialog(kind, pin, viewModel, onClose = { details = null }, onOpenImage = { fullScreenImage = it to closePhotoIcon })
    }
    // Composed after the details dialog, so a photo opened from the dialog shows on top while the
    // dialog keeps its unsaved edits.
    fullScreenImage?.let { (uri, closeIcon) ->
        Dialog(onDismissRequest = { fullScreenImage = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                PinImage(uri, Modifier.fillMaxSize())
                IconButton(onClick = { fullScreenImage = null }, Modifier.align(Alignment.TopEnd), content = closeIcon)
            }
        }
    }
}

/**
 * Holds category, name, notes and photo in local state seeded from pin. Save sends them to the
 * view model method for kind, while Cancel or dismissing drops them.
 */
@Composable
private fun PinDetailsDialog(kind: DetailsKind, pin: Pin, viewModel: PinViewModel, onClose: () -> Unit, onOpenImage: (String) -> Unit) {
    val context = LocalContext.current
    // Seeded once when the dialog enters composition; closing removes the dialog, so each opening
    // starts from the given pin.
    var category by remember { mutableStateOf(pin.category) }
    val name = rememberTextFieldState(pin.customName)
    val notes = rememberTextFieldState(pin.notes)
    var imageUri by remember { mutableStateOf(pin.imageUri) }
    var photo by remember { mutableStateOf<Uri?>(null) }
    // On false, meaning no photo was written, the previous imageUri stays.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken -> if (taken) imageUri = photo.toString() }

    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(stringResource(R.string.add_details)) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(stringResource(R.string.select_category))
                listOf(R.string.category_camping, R.string.category_car_shoot, R.string.category_off_road).forEach { id ->
                    val label = stringResource(id)
                    // Categories match by label text, so an imported pin with category A shows no
                    // selection and keeps A unless a row is tapped. The row takes the click, not
                    // the RadioButton.
                    Row(Modifier.selectable(label == category) { category = label }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = label == category, onClick = null)
                        Text(label)
                    }
                }
                OutlinedTextField(name, placeholder = { Text(stringResource(R.string.custom_name_placeholder)) })
                OutlinedTextField(notes, label = { Text("Notes") })
                val uri = imageUri
                if (uri == null) {
                    // Names each photo by the current millisecond under filesDir/photos, creating
                    // the folder on first use. FileProvider gives a content URI the camera can
                    // write to, provided the authority matches a declared provider.
                    TextButton(onClick = {
                        val file = File(context.filesDir, "photos/pin_${System.currentTimeMillis()}.jpg").apply { parentFile?.mkdirs() }
                        photo = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file).also(camera::launch)
                    }) { Text("Take photo") }
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        PinImage(uri, Modifier.size(96.dp).clickable { onOpenImage(uri) })
                        val removePhotoIcon = when (kind) {
                            DetailsKind.Captured -> removeCapturedPhotoIcon
                            DetailsKind.Typed -> removeTypedPhotoIcon
                            DetailsKind.Edit -> removeEditedPhotoIcon
                        }
                        // Only clears the URI in this dialog: Save stores the pin without a photo,
                        // and Cancel keeps the old one.
                        IconButton(onClick = { imageUri = null }, content = removePhotoIcon)
                    }
                }
                // Only Edit shows Delete, since new pins have no stored row yet; deleting acts at
                // once and closes without saving edits.
                if (kind == DetailsKind.Edit) {
                    TextButton(onClick = { viewModel.deletePinById(pin.id); onClose() }) {
                        deletePinIcon()
                        Text(stringResource(R.string.delete))
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val (customName, note) = name.text.toString() to notes.text.toString()
                when (kind) {
                    // No coordinates are passed from this dialog; the view model's save gets only
                    // the details.
                    DetailsKind.Captured -> viewModel.saveCapturedPin(category, customName, note, imageUri)
                    DetailsKind.Typed -> viewModel.saveManualPin(pin.latitude, pin.longitude, category, customName, note, imageUri)
                    // copy keeps the id, coordinates and timestamp and replaces only the four
                    // edited fields.
                    DetailsKind.Edit -> viewModel.updatePin(pin.copy(category = category, customName = customName, notes = note, imageUri = imageUri))
                }
                onClose()
            }) { Text(stringResource(R.string.save)) }
        },
        dismissButton = { TextButton(onClick = onClose) { Text(stringResource(R.string.cancel)) } }
    )
}

// A photo that can't be read shows nothing.
@Composable
private fun PinImage(uri: String, modifier: Modifier) {
    val context = LocalContext.current
    // Keyed on uri, so decoding runs once per URI; any failure, such as a missing file or
    // unreadable data, yields null.
    val bitmap = remember(uri) {
        runCatching { context.contentResolver.openInputStream(Uri.parse(uri))!!.use(BitmapFactory::decodeStream).asImageBitmap() }.getOrNull()
    }
    if (bitmap != null) Image(bitmap, contentDescription = "Photo", modifier = modifier, contentScale = ContentScale.Fit)
}
