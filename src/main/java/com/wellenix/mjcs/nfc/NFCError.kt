package com.wellenix.mjcs.nfc

/**
 * Why a journey's NFC step did not read the chip: the name of the ReadID failure reason behind it,
 * when there is one, and a message that is also sent to the server with the skip.
 */
sealed class NFCError(val errorCode: String?, override val message: String) : Exception(message)

/** The device, the document or the step's access data kept the chip from being read. */
class NFCInternalError(errorCode: String?, message: String) : NFCError(errorCode, message)

/** The read failed talking to the ReadID server. */
class NFCNetworkError(errorCode: String, message: String) : NFCError(errorCode, message)

/** The user left the read. */
class NFCCancelledException(errorCode: String, message: String) : NFCError(errorCode, message)
