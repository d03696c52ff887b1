/*
 * Keeps one process-wide container of repositories that init builds and destroy clears. Every
 * accessor except fragmentClassRepository goes through requireContainer, so reading any of them
 * before init or after destroy throws IllegalStateException. The container creates its
 * repositories lazily on first access, and they all share the application context and one
 * ReadIDDataRepository.
 */
package com.pelmelin.core

import android.content.Context
import com.pelmelin.core.repositories.FailureRepository
import com.pelmelin.core.repositories.FragmentClassRepository
import com.pelmelin.core.repositories.InstructionsRepository
import com.pelmelin.core.repositories.LoggingRepository
import com.pelmelin.core.repositories.NFCInfoRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.repositories.ResourcesRepository
import com.pelmelin.core.repositories.SessionRepository

object ServiceLocator {

    private val container: ServiceContainer?
        get() = _container

    private var _container: ServiceContainer? = null

    private fun requireContainer(): ServiceContainer =
        checkNotNull(container) { "Service locator not initialized" }

    /**
     * With allowColdStart true, a fresh container replaces any existing one and drops every
     * repository already built; with false, an existing container is kept, so a recreated activity
     * sees the same repositories.
     */
    internal fun init(context: Context, allowColdStart: Boolean) {
        if (allowColdStart || _container == null) {
            _container = ServiceContainer(
                context.applicationContext,
                readIDDataRepository = ReadIDDataRepository()
            )
        }
    }

    internal fun destroy() {
        _container = null
    }

    val applicationContext: Context
        get() = requireContainer().applicationContext

    val readIDDataRepository: ReadIDDataRepository
        get() = requireContainer().readIDDataRepository

    val sessionRepository: SessionRepository
        get() = requireContainer().sessionRepository

    val nfcInfoRepository: NFCInfoRepository
        get() = requireContainer().nfcInfoRepository

    val instructionsRepository: InstructionsRepository
        get() = requireContainer().instructionsRepository

    val resourcesRepository: ResourcesRepository
        get() = requireContainer().resourcesRepository

    val loggingRepository: LoggingRepository
        get() = requireContainer().loggingRepository

    val failureRepository: FailureRepository
        get() = requireContainer().failureRepository

    /**
     * Not held in the container: each read builds a new FragmentClassRepository, and it works even
     * without init.
     */
    val fragmentClassRepository: FragmentClassRepository
        get() = FragmentClassRepository()

    private class ServiceContainer(
        val applicationContext: Context,
        val readIDDataRepository: ReadIDDataRepository
    ) {
        val instructionsRepository by lazy { InstructionsRepository(applicationContext) }
        val loggingRepository by lazy { LoggingRepository(applicationContext, readIDDataRepository) }
        val nfcInfoRepository by lazy { NFCInfoRepository(applicationContext) }
        // Reading sessionRepository first also forces nfcInfoRepository into existence, because it
        // is passed to the constructor.
        val sessionRepository by lazy {
            SessionRepository(applicationContext, nfcInfoRepository, readIDDataRepository)
        }
        val resourcesRepository by lazy { ResourcesRepository(applicationContext) }
        val failureRepository by lazy { FailureRepository(readIDDataRepository) }
    }
}
