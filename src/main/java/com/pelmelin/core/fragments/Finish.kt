package com.pelmelin.core.fragments

import androidx.fragment.app.Fragment

/**
 * Navigation target that ends the run with its result; never shown.
 */
class Finish : Fragment()
