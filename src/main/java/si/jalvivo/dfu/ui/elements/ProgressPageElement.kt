/*
 * Draws a centred row of 8 dp round dots, one for each index from 0 to size - 1. The dot whose
 * index equals activePage is mainOrange and the rest are gray20. Each dot also carries semantics,
 * so accessibility services and tests can find it by a "page N" description and its selected flag.
 * A size of zero draws no dots, and an activePage outside the range leaves every dot gray.
 */
package si.jalvivo.dfu.ui.elements

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import si.jalvivo.dfu.R

/**
 * One dot a page; the dot of [activePage] is set apart in colour.
 */
@Composable
fun ProgressPageElement(size: Int, activePage: Int) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)
    ) {
        for (page in 0 until size) {
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .background(
                        colorResource(if (page == activePage) R.color.mainOrange else R.color.gray20),
                        CircleShape
                    )
                    .semantics {
                        // Counts from 1, so a row of size 3 reads page 1, page 2 and page 3.
                        contentDescription = "page ${page + 1}"
                        selected = page == activePage
                    }
            )
        }
    }
}
