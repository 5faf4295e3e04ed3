/*
 * Four-state status for work: idle, loading, error or success.
 */
package si.jalvivo.dfu.data

enum class StatusType {
    IDLE,
    LOADING,
    ERROR,
    SUCCESS
}
