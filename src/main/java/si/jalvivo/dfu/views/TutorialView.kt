/*
 * Shows a swipeable tutorial with one pager page per entry in OnbScreen.allPages, each page having
 * a step heading, an image and a description that resizes to fit. One pager state drives both the
 * pages and the bottom controls. The progress element reads its page count and current page, and
 * BACK and NEXT move it one page at a time through a coroutine scope tied to this composition.
 * actionClose is called from the close icon and from NEXT on the last page, so the caller decides
 * what closing means.
 */
package si.jalvivo.dfu.views

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import si.jalvivo.dfu.R
import si.jalvivo.dfu.data.OnbScreen
import si.jalvivo.dfu.ui.elements.AutoResizeText
import si.jalvivo.dfu.ui.elements.FontSizeRange
import si.jalvivo.dfu.ui.elements.ProgressPageElement

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TutorialView(actionClose: () -> Unit) {
    val fullTutorialList = OnbScreen.allPages
    // The pager takes pageCount as a lambda, so the page count always comes from the same list the
    // pages are indexed into.
    val pageState = rememberPagerState(pageCount = { fullTutorialList.size })
    // animateScrollToPage is a suspend function, so button clicks must launch it in a scope that
    // is cancelled when this composable leaves the composition.
    val coroutineScope = rememberCoroutineScope()

    Box(
        modifier = Modifier.fillMaxSize()
    ) {

        IconButton(
            onClick = { actionClose() },
            modifier = Modifier.align(Alignment.TopEnd),
            content = { DcIcon(icon = DcIcons.Close) },
        )

        // The 56dp top padding keeps the pages below the close icon, which sits in the top-end
        // corner of the same Box.
        HorizontalPager(
            state = pageState,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 56.dp, bottom = 30.dp),
            verticalAlignment = Alignment.Top
        ) { page ->
            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(40.dp, Alignment.Top),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Pager indices start at zero, so page + 1 gives the shown step number: page 0
                // reads as step 1.
                Text(
                    text = stringResource(R.string.tutorial_text_step, page + 1),
                    style = TextStyle(
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium,
                        letterSpacing = 0.54.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 24.sp
                    ),
                )

                // The image and the description below both come from the same OnbScreen entry,
                // selected by the pager index.
                Image(
                    painter = painterResource(fullTutorialList[page].imgRes),
                    contentDescription = null,
                    modifier = Modifier.size(300.dp),
                )
                // The description starts at most at 24sp and shrinks toward 14sp so that it fits
                // within five lines.
                AutoResizeText(
                    text = stringResource(fullTutorialList[page].descRes),
                    fontSizeRange = FontSizeRange(min = 14.sp, max = 24.sp),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    maxLines = 5,
                )
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.Top),
            horizontalAlignment = Alignment.Start
        ) {
            // currentPage is read from the pager state, so the progress element follows swipes as
            // well as button taps.
            ProgressPageElement(
                size = pageState.pageCount,
                activePage = pageState.currentPage
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Back button stays in the layout but is invisible on the first page
                TextButton(
                    onClick = {
                        coroutineScope.launch {
                            // Setting alpha to zero only hides the BACK button and keeps its slot
                            // in the Row, so NEXT stays right-aligned under SpaceBetween.
                            pageState.animateScrollToPage(page = pageState.currentPage - 1)
                        }
                    },
                    modifier = Modifier.alpha(if (pageState.canScrollBackward) 1f else 0f),
                    contentPadding = PaddingValues(0.dp),
                    content = { Text("BACK") }
                )
                TextButton(
                    onClick = {
                        if (pageState.canScrollForward) {
                            coroutineScope.launch {
                                pageState.animateScrollToPage(page = pageState.currentPage + 1)
                            }
                        } else {
                            actionClose()
                        }
                    },
                    contentPadding = PaddingValues(0.dp),
                    content = { Text("NEXT") }
                )
            }
        }
    }
}

@Preview(
    name = "TutorialView",
    showBackground = true,
    group = "New",
    showSystemUi = true
)
@Composable
fun TutorialViewPreview() {
    // The preview passes a no-op close action, so the layout can render with no navigation
    // attached.
    TutorialView(
        actionClose = {}
    )
}
