package com.wellenix.mjcs.datachecks

import android.text.InputFilter

/**
 * One field of the manual address form: its views, the error shown when the text does not match
 * the whole of [inputValidationRegex], and the filters applied as it is typed.
 */
data class ManualAddressInput(
    val textInputId: Int,
    val textInputLayoutId: Int,
    val invalidInputErrorMessageId: Int,
    val inputValidationRegex: Regex,
    val inputFilters: List<InputFilter> = emptyList(),
)
