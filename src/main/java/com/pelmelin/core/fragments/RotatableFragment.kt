package com.pelmelin.core.fragments

/**
 * Marks a fragment that handles rotation itself, so ReadIDActivity is not recreated while it is
 * shown.
 */
interface RotatableFragment
