/*
 * Shared download progress, status and resulting file for implementing types.
 */
package si.jalvivo.dfu.viewModels

import java.io.File

import si.jalvivo.dfu.data.StatusDownload

interface Downloadable {
	var progress: Float
	var status: StatusDownload
	var file: File?
}
