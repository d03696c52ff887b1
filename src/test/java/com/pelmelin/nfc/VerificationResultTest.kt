/*
 * Checks VerificationResultMapper: getVerificationResult turns the verdicts of a
 * VerificationStatus into a pair of a success flag and a message id, and getDrivingCategoryIcon
 * picks a drawable for each category code.
 */
package com.pelmelin.nfc

import com.pelmelin.core.R
import com.pelmelin.nfc.viewmodels.VerificationResultMapper
import nl.galtatia.mrtd.model.CategoryInfo
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.VerificationStatus
import nl.galtatia.mrtd.model.VerificationStatus.Verdict
import org.junit.Assert.assertEquals
import org.junit.Test

/** The overall verdict of the data page: its text, and whether it shows as a failure. */
class VerificationResultTest {
    /**
     * Every other verdict is fixed, and cs, aa and eacca are placed at the positions the mapper
     * reads; an empty ReadIDSession is passed with them.
     */
    private fun result(cs: Verdict?, aa: Verdict, eacca: Verdict) = VerificationResultMapper.getVerificationResult(
        VerificationStatus(Verdict.PRESENT_SUCCEEDED, null, null, Verdict.PRESENT_SUCCEEDED, null, cs, null, null,
            aa, null, null, eacca, null, null, null, null, null, null),
        ReadIDSession(),
    )

    @Test
    fun theVerdictNamesTheOutcomeAndOnlyFailuresAreMarked() {
        // Each pair is the success flag followed by the message id.
        assertEquals(true to R.string.readid_verification_succeeded, result(Verdict.PRESENT_SUCCEEDED, Verdict.PRESENT_SUCCEEDED, Verdict.NOT_PRESENT))
        // a chip without active authentication whose chip authentication was not checked has passed
        assertEquals(true to R.string.readid_verification_passed, result(Verdict.PRESENT_SUCCEEDED, Verdict.NOT_PRESENT, Verdict.PRESENT_NOT_CHECKED))
        assertEquals(true to R.string.readid_verification_not_supported, result(Verdict.PRESENT_SUCCEEDED, Verdict.NOT_PRESENT, Verdict.NOT_PRESENT))
        // A failed cs verdict is the only case here that gives false.
        assertEquals(false to R.string.readid_verification_failed, result(Verdict.PRESENT_FAILED, Verdict.PRESENT_SUCCEEDED, Verdict.NOT_PRESENT))
        // A null cs verdict is still not shown as a failure; its message is the unknown-reason
        // one.
        assertEquals(true to R.string.readid_verification_reason_unknown, result(null, Verdict.PRESENT_SUCCEEDED, Verdict.NOT_PRESENT))
    }

    @Test
    fun eachDrivingCategoryShowsItsOwnIcon() {
        // Only the category code is set in CategoryInfo; the icon depends on it alone here.
        fun icon(category: String) = VerificationResultMapper.getDrivingCategoryIcon(CategoryInfo(category, null, null, null, null, null, null))
        assertEquals(com.pelmelin.nfc.R.drawable.readid_a1, icon("A1"))
        assertEquals(com.pelmelin.nfc.R.drawable.readid_a2, icon("A2"))
    }
}
