package com.pelmelin.core.results

/**
 * A result a flow hands back; ReadIDUI.getResult looks results up by their class.
 */
abstract class BaseResult
