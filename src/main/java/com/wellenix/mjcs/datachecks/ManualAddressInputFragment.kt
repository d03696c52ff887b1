/*
 * Collects an address in four text fields, checks each one against its own pattern as the user
 * types, and passes the trimmed values to the host activity when Continue is tapped. The host must
 * implement Listener, which onAttach captures before onViewCreated wires up the fields and
 * buttons. Every text change updates that field's error and then re-checks all fields to decide
 * whether Continue is enabled. setProgressBarVisibility controls a blocker view, and back presses
 * are ignored while it is visible.
 */
package com.wellenix.mjcs.datachecks

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.activity.addCallback
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.wellenix.mjcs.R
import com.wellenix.mjcs.R.id
import com.wellenix.mjcs.R.string

class ManualAddressInputFragment : Fragment(R.layout.fragment_manual_address_input) {

    companion object {
        const val TAG: String = "ManualAddressInputFragment"
    }

    /**
     * Set in onAttach from the host context; read only by onContinueClicked.
     */
    private lateinit var listener: Listener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement Listener fails at attach time with a message naming the
        // context and the required interface.
        listener = try {
            context as Listener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement ${Listener::class.qualifiedName}")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleBackPress(view)
        setProgressBarVisibility(false)
        setupAddressInputValidation()
        view.findViewById<Button>(R.id.continueButton)?.setOnClickListener {
            onContinueClicked()
        }
        view.findViewById<Button>(R.id.cancelButton)?.setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    /**
     * Public so the host can toggle a busy state: true shows the blocker and spinner and makes
     * Continue unclickable, and false restores them.
     */
    fun setProgressBarVisibility(visible: Boolean) {
        view?.findViewById<View>(R.id.blocker)?.visibility = if (visible) View.VISIBLE else View.GONE
        view?.findViewById<ProgressBar>(R.id.continueButtonProgressBar)?.visibility =
            if (visible) View.VISIBLE else View.GONE
        view?.findViewById<Button>(R.id.continueButton)?.apply {
            // A horizontal text scale of 0 squeezes the label to nothing, so only the spinner
            // shows over the button.
            textScaleX = if (visible) 0f else 1f
            isClickable = !visible
        }
    }

    private fun handleBackPress(view: View) {
        // Registered against viewLifecycleOwner, so the callback is removed together with the
        // view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            val blocker = view.findViewById<View>(R.id.blocker)
            // While the blocker is shown, the press is consumed and ignored, so back does nothing
            // during the busy state.
            if (blocker?.visibility == View.VISIBLE) return@addCallback
            // Disabled while the activity handles the press, so it does not come back here.
            isEnabled = false
            requireActivity().onBackPressed()
            isEnabled = true
        }
    }

    private fun onContinueClicked() {
        // If the view or any field is missing, the click does nothing; otherwise each value is
        // trimmed, e.g. "  12 " becomes "12".
        val houseNameOrNumber = view?.findViewById<TextInputEditText>(R.id.houseNameOrNumberTextInputEditText)?.text?.trim()?.toString() ?: return
        val postCode = view?.findViewById<TextInputEditText>(R.id.postCodeTextInputEditText)?.text?.trim()?.toString() ?: return
        val town = view?.findViewById<TextInputEditText>(R.id.townTextInputEditText)?.text?.trim()?.toString() ?: return
        val streetName = view?.findViewById<TextInputEditText>(R.id.streetNameTextInputEditText)?.text?.trim()?.toString() ?: return
        // Named arguments keep the values matched even though Listener declares its parameters in
        // a different order.
        listener.onStartUploadingDataChecks(
            houseNameOrNumber = houseNameOrNumber,
            postCode = postCode,
            town = town,
            streetName = streetName,
        )
    }

    // Removes the horizontal padding of the layout's children.
    @VisibleForTesting
    internal fun removeHorizontalPadding(textInputLayout: TextInputLayout) {
        for (index in 0 until textInputLayout.childCount) {
            val view = textInputLayout.getChildAt(index)
            view.setPadding(0, view.paddingTop, 0, view.paddingBottom)
        }
    }

    private fun setupAddressInputValidation() {
        // The postcode filters upper-case the input and cap it at 7 characters, then it must be 5
        // to 7 letters or digits: "SW1A1AA" passes and "SW1" shows the error. Town and street
        // allow only letters and spaces; house allows letters, digits, spaces and "/".
        val inputs = listOf(
            ManualAddressInput(
                textInputId = R.id.postCodeTextInputEditText,
                textInputLayoutId = R.id.postCodeTextInputLayout,
                invalidInputErrorMessageId = string.MJCS_datachecks_postcode_input_error,
                inputValidationRegex = Regex("[A-Z0-9]{5,7}"),
                inputFilters = listOf(WhiteSpaceInputFilter(), InputFilter.AllCaps(), InputFilter.LengthFilter(7)),
            ),
            ManualAddressInput(
                textInputId = R.id.townTextInputEditText,
                textInputLayoutId = R.id.townTextInputLayout,
                invalidInputErrorMessageId = string.MJCS_datachecks_town_input_error,
                inputValidationRegex = Regex("[a-z A-Z]+"),
            ),
            ManualAddressInput(
                textInputId = R.id.streetNameTextInputEditText,
                textInputLayoutId = R.id.streetNameTextInputLayout,
                invalidInputErrorMessageId = string.MJCS_datachecks_street_name_input_error,
                inputValidationRegex = Regex("[a-z A-Z]+"),
            ),
            ManualAddressInput(
                textInputId = R.id.houseNameOrNumberTextInputEditText,
                textInputLayoutId = R.id.houseNameOrNumberTextInputLayout,
                invalidInputErrorMessageId = string.MJCS_datachecks_house_name_or_number_input_error,
                inputValidationRegex = Regex("[a-zA-Z 0-9/]+"),
            ),
        )

        inputs.forEach { input ->
            val textInputLayout = view?.findViewById<TextInputLayout>(input.textInputLayoutId)
            val textInput = view?.findViewById<TextInputEditText>(input.textInputId)

            textInput?.apply {
                // Set input filters
                filters += input.inputFilters
            }

            // Show/remove error message for user.
            textInput?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    val currentText = editable?.toString()
                    // Empty or blank text is never flagged, so clearing a field removes its error;
                    // the blank check in shouldEnableContinueButton still keeps Continue disabled.
                    val isInputInvalid = currentText != null &&
                        !input.inputValidationRegex.matches(currentText) && currentText.isNotBlank()

                    if (!isInputInvalid) {
                        textInputLayout?.error = null
                        textInputLayout?.isErrorEnabled = false
                    } else {
                        textInputLayout?.apply {
                            isErrorEnabled = true
                            removeHorizontalPadding(this)
                            error = getString(input.invalidInputErrorMessageId)
                        }
                    }
                    // Runs after every edit to any field, so the button state reflects all four
                    // inputs and not just the one that changed.
                    shouldEnableContinueButton(inputs)
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })
        }
    }

    @VisibleForTesting
    internal fun shouldEnableContinueButton(inputs: List<ManualAddressInput>) {
        // Continue is enabled only when no layout has an error and no field is blank; e.g. all
        // fields filled but town "Leeds1" keeps it disabled.
        var shouldEnable = true
        inputs.forEach { input ->
            val textInputLayout = view?.findViewById<TextInputLayout>(input.textInputLayoutId)
            val textInput = view?.findViewById<TextInputEditText>(input.textInputId)
            if (textInputLayout?.error != null || textInput?.text.isNullOrBlank()) {
                shouldEnable = false
                // Only ends this lambda call and the loop goes on, which is harmless since
                // shouldEnable never goes back to true.
                return@forEach
            }
        }
        view?.findViewById<Button>(R.id.continueButton)?.isEnabled = shouldEnable
    }

    /**
     * Implemented by the host activity; receives the trimmed address when Continue is tapped.
     */
    interface Listener {
        fun onStartUploadingDataChecks(
            houseNameOrNumber: String,
            streetName: String,
            postCode: String,
            town: String,
        )
    }
}
