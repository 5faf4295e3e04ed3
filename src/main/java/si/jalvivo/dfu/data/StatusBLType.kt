/*
 * Four states for BL: unset, unsupported, enabled or disabled.
 */
package si.jalvivo.dfu.data

enum class StatusBLType {
    NONE,
    NO_SUPPORT,
    ENABLED,
    DISABLED
}
