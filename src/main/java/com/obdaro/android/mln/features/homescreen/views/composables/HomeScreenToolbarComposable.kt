/*
 * Draws the home screen's top toolbar: a settings button at the start, a logo loaded from a URL in
 * the middle, and a notification button at the end. The notification button shows a count badge
 * when the count is above zero. When debug menu params are present, an overflow button is added.
 * It opens a debug menu, and one item in that menu swaps it for a second menu of layout styles.
 * Every button and menu item passes its action to a callback taken from the params, while open
 * flags and checkbox values live in remembered local state.
 */
package com.obdaro.android.mln.features.homescreen.views.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.Checkbox
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.ViewAgenda
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.obdaro.android.mln.R
import com.obdaro.android.mln.features.homescreen.views.utils.StyleTypes
import com.obdaro.android.mln.features.homescreen.views.utils.model.HomeScreenToolbarDebugMenuParams
import com.obdaro.android.mln.features.homescreen.views.utils.model.HomeScreenToolbarParams
import com.obdaro.android.mln.utils.style.kToolbarDebugMenuWidth
import com.obdaro.android.mln.utils.style.kToolbarIconBoxWidth
import com.obdaro.android.mln.utils.style.kToolbarIconSize

/**
 * The row uses SpaceBetween, so the settings button sits at the start, the notification box sits
 * at the end, and the logo takes the space between them. The opt-in covers the experimental
 * Material API used for the badge.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun HomeScreenToolbar(params: HomeScreenToolbarParams) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(0.dp)
            .background(
                params.toolbarStyleParams.background
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The settings button gets the same fixed width as the usual notification box. With no
        // debug menu, the two ends are then equally wide and the logo stays centered.
        IconButton(
            onClick = params.onSettingsClick,
            modifier = Modifier.width(kToolbarIconBoxWidth)
        ) {
            Icon(
                painterResource(id = R.drawable.ic_settings),
                "",
                modifier = Modifier.size(kToolbarIconSize),
                tint = params.toolbarStyleParams.iconTint
            )
        }
        // The logo has no content description and gets 10dp of padding above and below.
        AsyncImage(
            model = params.logoURL,
            contentDescription = null,
            modifier = Modifier.padding(vertical = 10.dp),
        )

        // The padding is 10dp only when something extra is shown at the end, either a badge or the
        // debug button. Otherwise it stays 0dp.
        var notificationBoxPadding = 0.dp
        val boxWidth: Dp

        if (params.debugMenuParams != null || params.notificationNumber > 0) {
            notificationBoxPadding = 10.dp
        }

        // The debug menu adds a second icon, so the box needs extra room
        boxWidth = if (params.debugMenuParams != null) {
            80.dp
        } else {
            kToolbarIconBoxWidth
        }

        // The end padding is applied before the width, and the width is reduced by the same
        // amount. The box therefore takes exactly boxWidth overall. For example, with the debug
        // menu the content gets 80 - 10 = 70dp and the padding gets 10dp.
        Row(
            modifier = Modifier
                .padding(end = notificationBoxPadding)
                .width(boxWidth.minus(notificationBoxPadding)),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // Both branches draw the same bell icon, so the button looks the same whether or not a
            // badge is shown.
            IconButton(onClick = params.onNotificationsClick) {
                if (params.notificationNumber > 0) {
                    BadgedBox(
                        badge = {
                            Badge(backgroundColor = params.toolbarStyleParams.iconTint) {
                                // The badge swaps the toolbar colors: its fill is the icon tint
                                // and its text uses the toolbar background color.
                                Text(
                                    getNotificationText(params.notificationNumber),
                                    color = params.toolbarStyleParams.background
                                )
                            }
                        },
                    ) {
                        AlertIcon(iconTint = params.toolbarStyleParams.iconTint)
                    }
                } else {
                    AlertIcon(iconTint = params.toolbarStyleParams.iconTint)
                }
            }
            if (params.debugMenuParams != null) {
                DebugOptionsMenu(
                    iconTint = params.toolbarStyleParams.iconTint,
                    params = params.debugMenuParams
                )
            }
        }
    }
}

/**
 * Maps the count to badge text. For example, 5 gives "5" and 12 gives "9+". It is only called when
 * the count is above zero.
 */
private fun getNotificationText(notificationNumber: Int) =
    if (notificationNumber <= 9) {
        notificationNumber.toString()
    } else {
        "9+"
    }

@Composable
private fun AlertIcon(
    iconTint: Color
) {
    Icon(
        Icons.Outlined.Notifications,
        "",
        modifier = Modifier.size(kToolbarIconSize),
        tint = iconTint
    )
}

@Composable
private fun DebugOptionsMenu(
    iconTint: Color,
    params: HomeScreenToolbarDebugMenuParams
) {
    // The two flags open the main debug menu and the layout style menu. The "Change layout style"
    // item clears the first flag and sets the second, so only one menu is open at a time.
    var expanded by remember { mutableStateOf(false) }
    var layoutStyleExpanded by remember { mutableStateOf(false) }
    // The remember has no key. The checkbox therefore starts from the params value on first
    // composition, and later changes to that params value do not reset it.
    var isInvertColorBoxChecked = remember { mutableStateOf(params.isInvertedColor) }
    var isShowHiddenContentBoxChecked =
        remember { mutableStateOf(params.isShowHiddenContentActive) }
    // This remembers the params' own state object rather than a new one, because the checkbox item
    // needs a MutableState. Toggling it writes into that object.
    var isShowWeatherBoxChecked = remember { params.isWeatherVisible }

    IconButton(onClick = { expanded = true }) {
        Icon(
            Icons.Outlined.MoreVert,
            "",
            modifier = Modifier.size(kToolbarIconSize),
            tint = iconTint
        )
    }
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = { expanded = false },
    ) {
        // This item runs its callback first and then closes the menu.
        DropdownMenuItem(
            onClick = {
                params.onSelectAppClick.invoke()
                expanded = false
            },
            content = {
                Text("Select app")
            }
        )
        DropdownMenuItem(
            onClick = {
                params.onSetTintColorClick.invoke()
                expanded = false
            },
            content = {
                Text("Set tint color")
            }
        )
        Divider()
        // The callback is passed by position here. Like the named ones below, it receives the new
        // checked value.
        MenuItemWithCheckbox(
            title = "Invert Tint Color",
            isChecked = isInvertColorBoxChecked,
            params.onInvertTintColorClick
        )
        MenuItemWithCheckbox(
            title = "Show Hidden Content",
            isChecked = isShowHiddenContentBoxChecked,
            onClick = params.onShowHiddenContentClick
        )
        Divider()
        DropdownMenuItem(
            onClick = params.onReloadAppContentClick,
            content = {
                Text("Reload app content")
            }
        )
        DropdownMenuItem(
            onClick = params.onDeveloperSettingsClick,
            content = {
                Text("Developer settings")
            }
        )
        Divider()
        MenuItemWithCheckbox(
            title = "Show Weather",
            isChecked = isShowWeatherBoxChecked,
            onClick = params.onShowWeatherClick
        )
        // Closing the first menu and opening the second in one click moves from the debug menu to
        // the style menu.
        DropdownMenuItem(
            onClick = {
                layoutStyleExpanded = true
                expanded = false
            },
            content = {
                Text(text = "Change layout style")
            }
        )
    }
    DropdownMenu(
        expanded = layoutStyleExpanded,
        onDismissRequest = { layoutStyleExpanded = false }
    ) {
        // A null style is how the shared callback is told to use the app default instead of a
        // specific layout.
        DebugChangeLayoutStyleMenuItem(
            onClick = params.onStyleSelected,
            style = null,
            icon = {},
            title = "Use App Default"
        )
        Divider()
        // Each style item passes the same callback and differs only in the fixed style, icon and
        // title it shows.
        DebugChangeLayoutStyleMenuItem(
            onClick = params.onStyleSelected,
            style = StyleTypes.TILES,
            icon = {
                Icon(
                    Icons.Outlined.GridView,
                    "",
                    modifier = Modifier.size(kToolbarIconSize)
                )
            },
            title = "Tiles"
        )
        DebugChangeLayoutStyleMenuItem(
            onClick = params.onStyleSelected,
            style = StyleTypes.POWER_STRIP,
            icon = {
                Icon(
                    Icons.Outlined.ViewAgenda,
                    "",
                    modifier = Modifier.size(kToolbarIconSize)
                )
            },
            title = "Power Strip"
        )
        DebugChangeLayoutStyleMenuItem(
            onClick = params.onStyleSelected,
            style = StyleTypes.THE_HIGHLIGHTER,
            icon = {
                Icon(
                    painterResource(id = R.drawable.ic_style_highlighter),
                    "",
                    modifier = Modifier.size(kToolbarIconSize)
                )
            },
            title = "The Highlighter"
        )
        DebugChangeLayoutStyleMenuItem(
            onClick = params.onStyleSelected,
            style = StyleTypes.FEATURED_STORIES,
            icon = {
                Icon(
                    Icons.Outlined.Flag,
                    "",
                    modifier = Modifier.size(kToolbarIconSize)
                )
            },
            title = "Featured Stories"
        )
    }
}

/**
 * Binds one fixed style to the shared selection callback, so a tap always reports that item's
 * style. Each row has a fixed width with the icon, a 10dp gap and then the title. For the default
 * item the icon is empty, but the gap still shifts its title by 10dp.
 */
@Composable
private fun DebugChangeLayoutStyleMenuItem(
    onClick: (StyleTypes?) -> Unit,
    style: StyleTypes?,
    icon: @Composable () -> Unit,
    title: String
) {
    DropdownMenuItem(
        onClick = { onClick(style) },
        content = {
            Row(
                modifier = Modifier.width(kToolbarDebugMenuWidth),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon lambda is drawn inside the row, so the caller controls both its size
                // and its tint.
                icon()
                Spacer(modifier = Modifier.width(10.dp))
                Text(text = title)
            }
        }
    )
}

/**
 * Draws a menu row with a title and a checkbox. Its fixed width lets SpaceBetween push the title
 * to the start and the checkbox to the end.
 */
@Composable
private fun MenuItemWithCheckbox(
    title: String,
    isChecked: MutableState<Boolean>,
    onClick: (Boolean) -> Unit,
) {
    // The checked state is the passed-in isChecked itself, so it is kept by the caller and
    // survives the menu closing and opening again.

    // A tap on the row and a tap on the checkbox both update the state first. onClick then
    // always gets the new value, not the old one.
    DropdownMenuItem(
        onClick = {
            isChecked.value = !isChecked.value
            onClick(isChecked.value)
        },
        content = {
            Row(
                modifier = Modifier.width(kToolbarDebugMenuWidth),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = title)
                // The checkbox sets the state to the value it reports instead of flipping it. The
                // callback then receives that same value.
                Checkbox(
                    checked = isChecked.value,
                    onCheckedChange = {
                        isChecked.value = it
                        onClick(it)
                    }
                )
            }
        }
    )
}
