package com.pelmelin.core.fragments

import androidx.fragment.app.Fragment

/**
 * Navigation target that ends the run as cancelled; never shown.
 */
class Cancel : Fragment()
