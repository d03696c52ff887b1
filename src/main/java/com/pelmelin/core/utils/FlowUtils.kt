package com.pelmelin.core.utils

import com.pelmelin.core.flows.base.Flow

/**
 * A flow reads into a server session when it names the server and the key to open it with.
 */
fun Flow.isClientServerSession(): Boolean = !baseURL.isNullOrEmpty() && !accessKey.isNullOrEmpty()
