/*
 * Scans for Bluetooth LE devices that advertise one service UUID, keeps them in a
 * Compose-observable list keyed by address, and starts a firmware update on a chosen entry through
 * the Nordic DFU library. Scan results add or refresh entries. update marks an entry STARTING and
 * launches DfuService with the firmware zip. The status, progress and log callbacks of DFUImpl
 * find the entry by address and replace it with a copy, so observers see each change. completed
 * turns true on COMPLETED and stays true until updateStateAnim resets it.
 */
package si.jalvivo.dfu.viewModels

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.ParcelUuid
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper
import si.jalvivo.dfu.data.DFUState
import si.jalvivo.dfu.data.DeviceData
import si.jalvivo.dfu.data.FirmwareData
import si.jalvivo.dfu.data.LogData
import si.jalvivo.dfu.data.StatusBLType
import si.jalvivo.dfu.dfu.DFUImpl
import si.jalvivo.dfu.dfu.DfuProgressRepository
import si.jalvivo.dfu.dfu.DfuService

class ConnectViewModel(application: Application) :
	AndroidViewModel(application), DFUImpl {
	
	/**
	 * Built with this view model. The same instance must be passed to the register calls in
	 * startListener and the unregister calls in stopListener.
	 */
	private val dfuProgress = DfuProgressRepository(this)
	
	//area for scanner
	private val bluetoothManager = ContextCompat.getSystemService(
		application,
		BluetoothManager::class.java
	)
	/**
	 * A missing manager or adapter gives NO_SUPPORT, which is checked before the enabled state.
	 */
	fun checkBluetooth(): StatusBLType {
		val bluetoothAdapter = bluetoothManager?.adapter
		if (bluetoothAdapter == null) return StatusBLType.NO_SUPPORT
		else if (bluetoothAdapter.isEnabled.not()) return StatusBLType.DISABLED
		return StatusBLType.ENABLED
	}
	
	/**
	 * Only checks the permissions and never requests them. From API 31 it needs both
	 * BLUETOOTH_SCAN and BLUETOOTH_CONNECT; below that it needs both BLUETOOTH_ADMIN and
	 * BLUETOOTH.
	 */
	fun checkPerm(): Boolean {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (ActivityCompat.checkSelfPermission(
					getApplication<Application>(), Manifest.permission.BLUETOOTH_SCAN
				) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
					getApplication<Application>(), Manifest.permission.BLUETOOTH_CONNECT
				) != PackageManager.PERMISSION_GRANTED
			) {
				return false
			}
		} else {
			if (ActivityCompat.checkSelfPermission(
					getApplication<Application>(), Manifest.permission.BLUETOOTH_ADMIN
				) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
					getApplication<Application>(), Manifest.permission.BLUETOOTH
				) != PackageManager.PERMISSION_GRANTED
			) {
				return false
			}
		}
		return true
	}
	
	/**
	 * Lazy and created once, so stopScan hands the scanner the same callback instance that
	 * startScan registered.
	 */
	private val scanCallback by lazy {
		object : ScanCallback() {
			override fun onScanResult(callbackType: Int, result: ScanResult) {
				val device: BluetoothDevice = result.device
				val address = device.address
				try {
					// A null name becomes empty, which the merge below treats as not yet known.
					val name = device.name ?: ""
					// Adds a device only once per address, since DFU events carry only the address;
					// a name that a later result brings fills in an empty one.
					val index = _devices.indexOfFirst { it.address == address }
					if (index == -1) {
						_devices.add(DeviceData(address, name))
					} else if (_devices[index].name.isEmpty() && name.isNotEmpty()) {
						_devices[index] = _devices[index].copy(name = name)
					}
				} catch (e: SecurityException) {
					//ignored when a Bluetooth permission is missing
				}
				
			}
			
			override fun onScanFailed(errorCode: Int) {
			
			}
		}
	}
	
	@SuppressLint("MissingPermission")
	fun startScan() {
		if (checkPerm()) {
			val filter = ScanFilter.Builder().setServiceUuid(
				ParcelUuid.fromString("0000fe59-0000-1000-8000-00805f9b34fb")
			).build()
			val settings = ScanSettings.Builder()
				.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
			try {
				// With no manager or adapter, or with Bluetooth off so that bluetoothLeScanner is
				// null, no scan starts and nothing is reported.
				bluetoothManager?.adapter?.bluetoothLeScanner?.startScan(
					listOf(filter), settings, scanCallback
				)
			} catch (e: SecurityException) {
				//ignored when a Bluetooth permission is missing
			}
		}
		
	}
	
	@SuppressLint("MissingPermission")
	fun stopScan() {
		if (checkPerm()) {
			try {
				bluetoothManager?.adapter?.bluetoothLeScanner?.stopScan(scanCallback)
			} catch (e: SecurityException) {
				//ignored when a Bluetooth permission is missing
			}
		}
		
	}
	
	fun update(
		firmwareData: FirmwareData,
		device: DeviceData
	) {
		// Refuses a second start while a run is in progress. The check uses the caller's copy, not
		// the list entry.
		if (device.state == DFUState.CONNECTING || device.state == DFUState.UPLOADING || device.state == DFUState.STARTING) return
		if (checkPerm().not()) return
		// Both fields must match. If a caller holds ("AA", "") after a scan result filled in the
		// name "X", i is -1 and nothing starts.
		val i =
			_devices.indexOfFirst { it.address == device.address && it.name == device.name }
		if (i == -1) return
		// Setting STARTING before start lets clear keep the entry and makes later calls with this
		// entry hit the guard above.
		_devices[i] = device.copy(state = DFUState.STARTING, progress = 0)
		val starter = DfuServiceInitiator(device.address)
			.setDeviceName(device.name)
			.setKeepBond(false)
		starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
		starter.setPrepareDataObjectDelay(300L)
		val selectedFileUri: Uri = Uri.fromFile(firmwareData.file)
		starter.setZip(selectedFileUri)
		// Starts the run as an Android service and returns at once. Its progress arrives later
		// through dfuProgress.
		starter.start(getApplication<Application>(), DfuService::class.java)
	}
	
	fun startListener(context: Context) {
		DfuServiceListenerHelper.registerProgressListener(context, dfuProgress)
		DfuServiceListenerHelper.registerLogListener(context, dfuProgress)
	}
	
	fun stopListener(context: Context) {
		DfuServiceListenerHelper.unregisterLogListener(context, dfuProgress)
		DfuServiceListenerHelper.unregisterProgressListener(
			context, dfuProgress
		)
	}
	
	fun clear() {
		// Devices whose DFU run is starting, connecting or uploading are kept so their events keep
		// a matching entry and the guard in update still holds.
		_devices.removeAll {
			it.state != DFUState.UPLOADING && it.state != DFUState.STARTING && it.state != DFUState.CONNECTING
		}
	}
	/**
	 * Entries are appended in arrival order, and clear leaves them untouched.
	 */
	val logs: List<LogData>
		get() = _logs
	private val _logs = mutableStateListOf<LogData>()
	override fun onLogUpdating(log: LogData) {
		_logs.add(log)
	}
	
	/**
	 * Read-only view. Entries are swapped for copies by index so that the snapshot list notifies
	 * Compose.
	 */
	val devices: List<DeviceData>
		get() = _devices
	private val _devices = mutableStateListOf<DeviceData>()
	
	private val _completed = mutableStateOf(false)
	val completed: State<Boolean>
		get() = _completed
	
	override fun onStatusUpdating(
		state: DFUState,
		deviceAddress: String
	) {
		// Progress and status events carry only the address, which is unique in the list.
		val index = _devices.indexOfFirst {
			it.address == deviceAddress
		}
		if (index == -1) return
		// completed is set before the entry changes and stays true across runs until
		// updateStateAnim.
		if (state == DFUState.COMPLETED) {
			_completed.value = true
		}
		// Only the state changes here, and the last progress is kept.
		_devices[index] = _devices[index].copy(state = state)
	}
	
	override fun onProcessUpdating(
		percent: Int,
		deviceAddress: String
	) {
		val index = _devices.indexOfFirst {
			it.address == deviceAddress
		}
		if (index == -1) return
		
		// The percent is stored as received, and the state is left unchanged.
		_devices[index] = _devices[index].copy(progress = percent)
	}
	
	/**
	 * Setting true again would not notify observers, so completed must be reset here before the
	 * next COMPLETED can show.
	 */
	fun updateStateAnim() {
		_completed.value = false
	}
}
