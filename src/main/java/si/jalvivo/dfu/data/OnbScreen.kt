/*
 * Tutorial pages, each pairing a description string with an image; the last page uses a different
 * drawable from the numbered step images.
 */
package si.jalvivo.dfu.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import si.jalvivo.dfu.R

enum class OnbScreen(@StringRes val descRes: Int, @DrawableRes val imgRes: Int) {
    ONE(R.string.tutorial_one, R.drawable.ic_step_one),
    TWO(R.string.tutorial_two, R.drawable.ic_step_two),
    THREE(R.string.tutorial_three, R.drawable.ic_step_three),
    FOUR(R.string.tutorial_four, R.drawable.ic_step_four),
    FIVE(R.string.tutorial_five, R.drawable.ic_step_full);

    companion object {
        /**
         * Same order as declared, ONE through FIVE.
         */
        val allPages = listOf(ONE, TWO, THREE, FOUR, FIVE)
    }
}
