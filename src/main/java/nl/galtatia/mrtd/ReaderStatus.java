/*
 * Tracks the state of a reading process: shouldStopReading is true only for FAILED_FATAL and
 * STOP_REQUESTED. The two static methods give the next state after a cancel or a non-fatal error,
 * and each constant carries a reason code that starts as UNKNOWN.
 */
package nl.galtatia.mrtd;

public enum ReaderStatus {
  INIT(false),
  READING(false),

  /**
   Indicates that the process has failed, but it is still allowed to
   continue.
   */
  FAILED_CAN_CONTINUE(false),

  /**
   Indicates that the process has failed, and the process should stop.
   */
  FAILED_FATAL(true),

  STOP_REQUESTED(true);

  public static enum ReasonCode {
    UNKNOWN,
    FINE,
    TAG_LOST,
    ACCESS_DENIED,
    COULD_NOT_SELECT_AID,
    COULD_NOT_READ_SOD
  }

  private boolean stopReading;
  private ReasonCode reason;

  private ReaderStatus(boolean stopReading) {
    this.stopReading = stopReading;
    this.reason = ReasonCode.UNKNOWN;
  }

  public boolean shouldStopReading() {
    return this.stopReading;
  }

  /**
   * Each enum constant is one shared instance, so the reason set here is seen by every holder of
   * that constant and is replaced by the next call.
   */
  protected ReaderStatus withReason(ReasonCode reason) {
    this.reason = reason;
    return this;
  }

  public ReasonCode getReason() {
    return this.reason;
  }

  /**
   * INIT, FAILED_FATAL and STOP_REQUESTED are returned unchanged; READING and FAILED_CAN_CONTINUE
   * become STOP_REQUESTED with reason UNKNOWN.
   */
  public static ReaderStatus nextStateAfterCancel(ReaderStatus currentState) {
    switch (currentState) {
      case INIT:
      case FAILED_FATAL:
      case STOP_REQUESTED:
        return currentState;
      default:
        return STOP_REQUESTED.withReason(ReasonCode.UNKNOWN);
    }
  }

  /**
   * INIT and READING become FAILED_CAN_CONTINUE with reason UNKNOWN; a state that has already
   * failed or is stopping is kept.
   */
  public static ReaderStatus nextStateAfterNonFatalException(ReaderStatus currentState) {
    switch (currentState) {
      case INIT:
      case READING:
        return FAILED_CAN_CONTINUE.withReason(ReasonCode.UNKNOWN);
      case FAILED_CAN_CONTINUE:
      case FAILED_FATAL:
      case STOP_REQUESTED:
        return currentState;
      default:
        return FAILED_CAN_CONTINUE.withReason(ReasonCode.UNKNOWN);
    }
  }
}
