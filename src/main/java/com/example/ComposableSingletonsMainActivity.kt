/*
 * Holds the composable lambdas used by the main activity. The root content reads the saved
 * dark-mode flag from shared preferences, keeps it as Compose state and passes it to both the
 * theme and the main screen. The screen hands back a toggle callback that updates that state. The
 * remaining values are fixed icon and label slots with their own sizes, tints and accessibility
 * descriptions.
 */
package com.example

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.ImmersiveBlue
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.theme.RedDanger
import java.util.Locale

/**
 * Must run inside a composition because it reads LocalContext. The preferences handle is
 * remembered so the lookup is not repeated on every recomposition. The isDarkMode state is the
 * single source that drives MyApplicationTheme.
 */
internal val appContent: @Composable () -> Unit = { val context = LocalContext.current
            val prefs = remember { context.getSharedPreferences("nishan_prefs", Context.MODE_PRIVATE) }
            // Dark mode defaults to on and is persisted whenever it is toggled
            var isDarkMode by remember { mutableStateOf(prefs.getBoolean("dark_mode", true)) }
            
            MyApplicationTheme(darkTheme = isDarkMode) {
                // The toggle sets the state first, so the theme recomposes at once. apply() then
                // writes the value to disk without blocking the UI thread.
                NishanMainScreen(
                    isDarkMode = isDarkMode,
                    onThemeToggle = { isDark ->
                        isDarkMode = isDark
                        prefs.edit().putBoolean("dark_mode", isDark).apply()
                    }
                )
            } }

/**
 * Pin deletion uses the DeleteForever glyph at 16dp in RedDanger.
 */
internal val deletePinIcon: @Composable () -> Unit = { Icon(
                    imageVector = Icons.Default.DeleteForever,
                    contentDescription = "Delete Pin",
                    tint = RedDanger,
                    modifier = Modifier.size(16.dp)
                ) }

/**
 * The tint comes from MaterialTheme.colorScheme.error, so it follows the current light or dark
 * scheme rather than using a fixed color.
 */
internal val removeCapturedPhotoIcon: @Composable () -> Unit = { Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = "Remove photo",
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.error
                    ) }

/**
 * Edit and delete are drawn as a matching 16dp pair: blue for editing and RedDanger for deleting.
 */
internal val editIcon: @Composable () -> Unit = { Icon(
                        imageVector = Icons.Default.Edit,
                        contentDescription = "Edit",
                        tint = ImmersiveBlue,
                        modifier = Modifier.size(16.dp)
                    ) }

internal val deleteIcon: @Composable () -> Unit = { Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = "Delete",
                        tint = RedDanger,
                        modifier = Modifier.size(16.dp)
                    ) }

/**
 * No size modifier is given, so the Icon uses its default size. The white tint does not change
 * with the theme.
 */
internal val closePhotoIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "Close", tint = Color.White) }

/**
 * Matches the captured-photo and edited-photo remove icons in glyph, size and error tint.
 */
internal val removeTypedPhotoIcon: @Composable () -> Unit = { Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = "Remove photo",
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.error
                    ) }

/**
 * The RowScope receiver lets this lambda fill a Row-based content slot. The default locale's
 * language code is checked when the label composes. For example, "ar" from an ar-EG locale shows
 * the Arabic label, while "fr" shows "Reset".
 */
internal val resetLabel: @Composable RowScope.() -> Unit = { Text(
                text = if (Locale.getDefault().language == "ar") "إعادة ضبط" else "Reset",
                fontWeight = FontWeight.Bold,
                fontSize = 12.sp
            ) }

/**
 * The 24dp size is set explicitly, and the white tint stays the same in both themes.
 */
internal val closeFullScreenImageIcon: @Composable () -> Unit = { Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = "Close full screen image",
                                tint = Color.White,
                                modifier = Modifier.size(24.dp)
                            ) }

/**
 * This is a separate lambda with the same content as removeTypedPhotoIcon, so each call site has
 * its own slot instance.
 */
internal val removeEditedPhotoIcon: @Composable () -> Unit = { Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = "Remove photo",
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.error
                    ) }
