/*
 * Update stages plus NONE and ERROR; each stage picks its display color from where the current
 * stage stands, and allDFUState lists the four shown stages.
 */
package si.jalvivo.dfu.data

import si.jalvivo.dfu.R

enum class DFUState {
    NONE,
    CONNECTING,
    STARTING,
    UPLOADING,
    COMPLETED,
    ERROR;

    /**
     * For example, current UPLOADING makes CONNECTING and STARTING green, UPLOADING yellow and the
     * rest gray; COMPLETED makes every stage green, and NONE or ERROR make all gray.
     */
    fun colorRes(currentState: DFUState) = when {
        this == CONNECTING && currentState == CONNECTING -> R.color.mainYellow
        currentState == STARTING -> when (this) {
            STARTING -> R.color.mainYellow
            CONNECTING -> R.color.mainGreen
            else -> R.color.gray50
        }
        currentState == UPLOADING -> when (this) {
            UPLOADING -> R.color.mainYellow
            STARTING, CONNECTING -> R.color.mainGreen
            else -> R.color.gray50
        }
        currentState == COMPLETED -> R.color.mainGreen
        else -> R.color.gray50
    }

    companion object {
        val allDFUState = arrayOf(
            CONNECTING,
            STARTING,
            UPLOADING,
            COMPLETED
        )
    }
}
